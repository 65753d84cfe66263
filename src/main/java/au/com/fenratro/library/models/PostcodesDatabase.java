package au.com.fenratro.library.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.fenratro.library.App;
import au.com.fenratro.library.http.HTTPClient;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton over a read-only SQLite file copied from the app's assets.
 * ensureDatabaseExists must run before any query, because it is what sets the database path.
 */
public class PostcodesDatabase
{
    private static final PostcodesDatabase INSTANCE = new PostcodesDatabase();

    static String DATABASE_NAME = "postcodes.sqlite";
    private String _dbPath;

    public ArrayList<Postcode> postcodes = new ArrayList<Postcode>();

    private PostcodesDatabase() { }

    public static PostcodesDatabase getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns rows whose postcode starts with the query or whose locality contains it, ordered by
     * locality. The result is also kept in the postcodes field.
     */
    public ArrayList<Postcode> findForQuery(final String query)
    {
        String countryCode = HTTPClient.getInstance().countryCode();

        // If we're not in NZ we default to Australia.
        if (!countryCode.equals("NZ"))
        {
            countryCode = "AU";
        }

        // Check to see if postcode matches only, followed by anything else
        // and ensure that the "COUNTRY" is "AU" or "NZ"
        String sql = String.format("SELECT * FROM Centroid " +
                "WHERE COUNTRY LIKE '%s%%' " +
                "AND (Postcode LIKE ? OR Locality LIKE ?) " +
                "ORDER BY Locality",
                countryCode);
        ArrayList<String> args = new ArrayList<String>();
        // The postcode must start with the query, so "30" matches "3000", while the locality may
        // contain it anywhere.
        args.add(query + "%");
        args.add("%" + query + "%");

        // The cast holds only because the builder below always returns an ArrayList of Postcode.
        this.postcodes = (ArrayList<Postcode>) this.executeSQL(sql, args, new PostcodesDatabase.ResultBuilder()
        {
            public Object build(Cursor cursor)
            {
                ArrayList<Postcode> postcodes = new ArrayList<Postcode>();

                // A null or empty cursor gives an empty list, never null.
                if (cursor != null && cursor.moveToFirst())
                    while (!cursor.isAfterLast())
                    {
                        postcodes.add(new Postcode(
                                cursor.getString(cursor.getColumnIndex("Postcode")),
                                cursor.getString(cursor.getColumnIndex("Locality")),
                                cursor.getString(cursor.getColumnIndex("StateProvince")),
                                new LatLng(cursor.getDouble(cursor.getColumnIndex("Latitude")), cursor.getDouble(cursor.getColumnIndex("Longitude")))));
                        cursor.moveToNext();
                    }
                return postcodes;
            }
        });

        return this.postcodes;
    }

    /**
     * Sets _dbPath and copies the bundled database into the app files directory. IO errors are
     * only logged, which leaves any existing file as it was.
     */
    public void ensureDatabaseExists(Context context)
    {
        _dbPath = String.format("%s/%s", context.getFilesDir(), DATABASE_NAME);
        File dbFile = new File(_dbPath);
        // Both streams are closed however the copy ends.
        try (InputStream in = context.getAssets().open(DATABASE_NAME))
        {
            // Copy from assets unless a database of the same length is already in place
            boolean copyRequired = true;
            if (dbFile.exists() && dbFile.length() == in.available())
                copyRequired = false;

            if (copyRequired)
            {
                try (OutputStream out = new FileOutputStream(_dbPath))
                {
                    // Copies in 1 KB chunks until read returns no more bytes.
                    byte buf[] = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0)
                    {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                }
            }

        }
        catch (IOException e)
        {
            App.log("Error moving database into place:\n" + e.toString());
        }
    }

    /**
     * Opens the database read-only on every call and closes it and the cursor once the builder
     * returns or throws. The builder must therefore read everything it needs from the cursor
     * before returning. Null args become an empty bind array.
     */
    public Object executeSQL(String sql, List<String> args, ResultBuilder resultBuilder)
    {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(_dbPath, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args == null ? new String[0] : args.toArray(new String[args.size()])))
        {
            return resultBuilder.build(cursor);
        }
    }

    /**
     * Turns a query cursor into the caller's result, called once per query while the database is
     * still open.
     */
    public interface ResultBuilder
    {
        public Object build(Cursor cursor);
    }
}
