/*
 * Reads and writes the app's user settings in the default SharedPreferences through one shared
 * instance. The settings are the calculator length and width, the interior/exterior and colour
 * type filters, the saved list, and one-time hint and permission message flags. Each setter writes
 * with apply(), so the getters see the new value at once while the disk write happens in the
 * background. Getters fall back to fixed defaults for keys that have never been written.
 */
package au.com.fenratro.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.com.fenratro.library.models.AppData;
import au.com.fenratro.library.models.ColorType;
import au.com.fenratro.library.models.MyList;
import au.com.fenratro.library.models.MyListLine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SettingsManager {
    /**
     * Created at class load from App.CONTEXT, so the application context must be set before this
     * class is first used.
     */
    private static final SettingsManager INSTANCE = new SettingsManager();

    public final String KEY_CALCULATOR_LENGTH = "calculator_length";
    public final String KEY_CALCULATOR_WIDTH = "calculator_width";
    public final String KEY_INT_EXT_FILTER = "int_ext_filter";
    public final String KEY_COLOUR_TYPE_FILTER = "colour_type_filter";
    public final String KEY_MY_LIST = "my_list";

    private SharedPreferences _prefs;
    private Context _context;

    private SettingsManager() {
        _context = App.CONTEXT;
        _prefs = PreferenceManager.getDefaultSharedPreferences(_context);
    }

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public float getCalculatorLength() {
        // Returns 3 until setCalculatorLength has stored a value; the width getter below returns 4
        // in the same case.
        return _prefs.getFloat(KEY_CALCULATOR_LENGTH, 3);
    }

    public void setCalculatorLength(float value) {
        _prefs.edit().putFloat(KEY_CALCULATOR_LENGTH, value).apply();
    }

    public float getCalculatorWidth() {
        return _prefs.getFloat(KEY_CALCULATOR_WIDTH, 4);
    }

    public void setCalculatorWidth(float value) {
        _prefs.edit().putFloat(KEY_CALCULATOR_WIDTH, value).apply();
    }

    public AppData.IntExtType getIntExtFilter() {
        // Stored as the enum constant's name; valueOf turns it back and throws
        // IllegalArgumentException for a name that matches no constant.
        String name = _prefs.getString(KEY_INT_EXT_FILTER, String.valueOf(AppData.IntExtType.ALL));
        return AppData.IntExtType.valueOf(name);
    }

    public void setIntExtFilter(AppData.IntExtType value) {
        _prefs.edit().putString(KEY_INT_EXT_FILTER, String.valueOf(value)).apply();
    }

	public ColorType getColourTypeFilter() {
		// reset the stored filter if it can't be read
		Integer colorTypeId = 0;
		try {
			// getInt throws ClassCastException when the key holds a value of another type. The
			// catch then overwrites the key with id 0, and colorTypeId stays 0.
			colorTypeId = _prefs.getInt(KEY_COLOUR_TYPE_FILTER, AppData.kColorType.ALL.ordinal());
		} catch (Exception ex) {
			setColourTypeFilter(null);
		}

		// The stored number is looked up with colorTypeWithID as an id.
		return AppData.getInstance().colorTypeWithID(colorTypeId);
    }

    public void setColourTypeFilter(ColorType value) {
        // A null value is stored as id 0.
        Integer id = 0;
		if (value != null) {
			id = value.id;
		}
        _prefs.edit().putInt(KEY_COLOUR_TYPE_FILTER, id).apply();
    }

    /**
     * Saved as a set of JSON strings, so line order is not kept and lines with identical JSON
     * collapse to one. An empty list is saved as an empty set.
     */
    public void setMyList() {
        MyList myList = MyList.getInstance();
        // Nothing is written when MyList.getInstance() returns null, so the list saved before
        // stays in place.
        if (myList != null) {
            Set<String> strings = new HashSet<String>();
            for (MyListLine myListLine : myList._lines) {
                String json = myListLine.toJsonString();
                // Lines whose toJsonString returns null are left out of the saved set.
                if (json != null) {
                    strings.add(json);
                }
            }
            _prefs.edit().putStringSet(KEY_MY_LIST, strings).apply();
        }
    }

    public ArrayList<MyListLine> getMyList() {
        // Returns null both when nothing was saved and when no saved string parses, so callers get
        // null rather than an empty list.
        Set<String> strings = _prefs.getStringSet(KEY_MY_LIST, null);
        if (strings != null) {
            ArrayList<MyListLine> myListLines = new ArrayList<MyListLine>();
            for (String string : strings) {
                MyListLine myListLine = new MyListLine();
                // The return value of fromJsonString replaces the fresh instance; a null return
                // skips that string.
                myListLine = myListLine.fromJsonString(string);
                if (myListLine != null) {
                    myListLines.add(myListLine);
                }
            }
            if (myListLines.size() > 0) {
                return myListLines;
            }
        }
        return null;
    }

	private final String KEY_VISUALISER_HINT_CAMERA = "VISUALISER_CAMERA_HINT";
	/**
	 * Each hint flag below reads false until its setter writes a value under its key.
	 */
	public boolean hasSeenVisualiserCameraHint() {
		return _prefs.getBoolean(KEY_VISUALISER_HINT_CAMERA, false);
	}
	public void setHasSeenVisualiserCameraHint(boolean value) {
		_prefs.edit().putBoolean(KEY_VISUALISER_HINT_CAMERA, value).apply();
	}

	private final String KEY_VISUALISER_HINT_INTRO = "VISUALISER_INTRO_HINT";
	public boolean hasSeenVisualiserIntroHint() {
		return _prefs.getBoolean(KEY_VISUALISER_HINT_INTRO, false);
	}
	public void setHasSeenVisualiserIntroHint(boolean value) {
		_prefs.edit().putBoolean(KEY_VISUALISER_HINT_INTRO, value).apply();
	}

	private final String KEY_VISUALISER_HINT_TIMBER = "VISUALISER_TIMBER_HINT";
	public boolean hasSeenVisualiserTimberHint() {
		return _prefs.getBoolean(KEY_VISUALISER_HINT_TIMBER, false);
	}
	public void setHasSeenVisualiserTimberHint(boolean value) {
		_prefs.edit().putBoolean(KEY_VISUALISER_HINT_TIMBER, value).apply();
	}

	private final String KEY_VISUALISER_HINT_PRODUCT = "VISUALISER_PRODUCT_HINT";
	public boolean hasSeenVisualiserProductHint() {
		return _prefs.getBoolean(KEY_VISUALISER_HINT_PRODUCT, false);
	}
	public void setHasSeenVisualiserProductHint(boolean value) {
		_prefs.edit().putBoolean(KEY_VISUALISER_HINT_PRODUCT, value).apply();
	}

	private final String KEY_STORAGE_PERMISSION_SETTINGS_MESSAGE = "SHOULD_SHOW_STORAGE_PERMISSION_SETTINGS_MESSAGE";
	/**
	 * Both permission message flags also read false until they are set.
	 */
	public boolean shouldShowStoragePermissionSettingsMessage() {
		return _prefs.getBoolean(KEY_STORAGE_PERMISSION_SETTINGS_MESSAGE, false);
	}
	public void setShouldShowStoragePermissionSettingsMessage(boolean value) {
		_prefs.edit().putBoolean(KEY_STORAGE_PERMISSION_SETTINGS_MESSAGE, value).apply();
	}

	private final String KEY_CAMERA_PERMISSION_SETTINGS_MESSAGE = "SHOULD_SHOW_CAMERA_PERMISSION_SETTINGS_MESSAGE";
	public boolean shouldShowCameraPermissionSettingsMessage() {
		return _prefs.getBoolean(KEY_CAMERA_PERMISSION_SETTINGS_MESSAGE, false);
	}
	public void setShouldShowCameraPermissionSettingsMessage(boolean value) {
		_prefs.edit().putBoolean(KEY_CAMERA_PERMISSION_SETTINGS_MESSAGE, value).apply();
	}
}
