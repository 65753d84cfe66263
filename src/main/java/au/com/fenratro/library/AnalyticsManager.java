/*
 * Records app usage either to Google Analytics or, when Config.IS_STORE_APP is set, to a monthly
 * CSV file in the public Downloads directory, through one shared instance. Screen views and
 * category/action/label events come in through trackScreen and trackEventWithCategory. Both return
 * at once while FragmentUtils.sDisableScreenTracking is set. The CSV path runs on a background
 * task: it reads the current month's file, adds one hit to the matching row or appends a new row,
 * then rewrites the whole file with screen rows ahead of event rows.
 */
package au.com.fenratro.library;

import android.os.AsyncTask;
import android.os.Environment;

import au.com.fenratro.library.models.AnalyticsRow;
import au.com.fenratro.library.utils.FragmentUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

import utils.Config;

public class AnalyticsManager {
	/**
	 * Built at class load; when Config.IS_STORE_APP is false the constructor reads App.CONTEXT,
	 * which must already be set by then.
	 */
	private static final AnalyticsManager INSTANCE = new AnalyticsManager();

	public enum AnalyticsCategory {
		MY_LIST, STORES, CALCULATOR, EXTERNAL_LINK, VISUALISER
	}

	/**
	 * Stays null in the store build, which is how both tracking methods skip the Google Analytics
	 * calls there.
	 */
	private Tracker _gaTracker;

	private AnalyticsManager() {
		if (!Config.IS_STORE_APP) {
			_gaTracker = GoogleAnalytics.getInstance(App.CONTEXT).newTracker("UA-00000000-0");
		}
	}

	public static AnalyticsManager getInstance() {
		return INSTANCE;
	}

	public void trackScreen(String screenName) {
		// While this flag is set, neither the Google Analytics hit nor the CSV write happens.
		if (FragmentUtils.sDisableScreenTracking) {
			return;
		}

		if (_gaTracker != null) {
			_gaTracker.setScreenName(screenName);
			_gaTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		if (Config.IS_STORE_APP) {
			saveToCSV(screenName);
		}
	}

	public void trackEventWithCategory(AnalyticsCategory category, String action, String label) {
		if (FragmentUtils.sDisableScreenTracking) {
			return;
		}

		if (_gaTracker != null) {
			// Clearing the screen name stops the tracker from attaching the last screen sent by
			// trackScreen to this event hit.
			_gaTracker.setScreenName(null);
			_gaTracker.send(new HitBuilders.EventBuilder().setCategory(nameForCategory(category)).setAction(action).setLabel(label).build());
		}

		if (Config.IS_STORE_APP) {
			saveToCSV(nameForCategory(category), action, label);
		}
	}

	/**
	 * Gives the name written to both Analytics and the CSV; a constant without a case here would
	 * come out as "Unknown".
	 */
	private String nameForCategory(AnalyticsCategory category) {
		String name = "Unknown";

		switch (category) {
			case MY_LIST:
				name = "My List";
				break;
			case STORES:
				name = "Store Locator";
				break;
			case CALCULATOR:
				name = "Calculator";
				break;
			case EXTERNAL_LINK:
				name = "External Link";
				break;
			case VISUALISER:
				name = "Visualiser";
		}
		return name;
	}

	/**
	 * Import an existing csv file where possible and save it to a new file.
	 * <p/>
	 * Sort by screen/category.
	 * <p/>
	 * Increment hit count.
	 */
	public void saveToCSV(String screenName) {
		saveToCSV(screenName, null, null, null);
	}

	/**
	 * Import an existing csv file where possible and save it to a new file.
	 * <p/>
	 * Sort by screen/category.
	 * <p/>
	 * Increment hit count.
	 */
	public void saveToCSV(String category, String action, String label) {
		saveToCSV(null, category, action, label);
	}

	/**
	 * A non-null screenName makes a screen row; otherwise category and label must both be non-null
	 * for an event row, while action may be null. Each call starts its own AsyncTask, which reads
	 * the file, changes the rows and writes the file back off the main thread.
	 */
	private void saveToCSV(final String screenName, final String category, final String action, final String label) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {

				File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + "Analytics");

				// create directory
				if (!dir.exists()) {
					dir.mkdir();
				}

				Calendar cal = Calendar.getInstance();
				String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
				String year = String.valueOf(cal.get(Calendar.YEAR));
				// One file per calendar month, named by the month's full name in the default
				// locale followed by the year, so each new month starts a fresh file with counts
				// from one.
				String fileName = dir.toString() + "/" + month + year + ".csv";

				// generate a list of rows to save/ overwrite
				ArrayList<AnalyticsRow> _rows = new ArrayList<AnalyticsRow>();

				// read the existing file (if present)
				FileInputStream fis = null;
				try {
					File ifile = new File(fileName);
					// A missing file is created empty, and the one new row is seeded with a count
					// of 1.
					if (!ifile.exists()) {
						// create the file
						ifile.createNewFile();

						if (screenName != null) {
							_rows.add(new AnalyticsRow(screenName, 1));
						} else if (category != null && label != null) {
							_rows.add(new AnalyticsRow(category, action, label, 1));
						}
					} else {

						fis = new FileInputStream(ifile);

						BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

						boolean appendData = false;
						int rowCount = 0;
						String row = null;
						while ((row = reader.readLine()) != null) {

							// ignore the first two rows
							if (rowCount < 2) {
								// The two skipped lines are the header and the blank row that the
								// write step always puts first.
								rowCount += 1;
								continue;
							}

							// Splits only on commas followed by an even number of quote
							// characters, so a comma inside a quoted field stays in that field:
							// "a,b",x splits into "a,b" and x.
							String[] colArray = row.split(",(?=([^\"]|\"[^\"]*\")*$)");

							String _screenName = StringEscapeUtils.unescapeCsv(colArray[0]);
							String _category = StringEscapeUtils.unescapeCsv(colArray[1]);
							String _action = StringEscapeUtils.unescapeCsv(colArray[2]);
							String _label = StringEscapeUtils.unescapeCsv(colArray[3]);
							String _hitCountStr = StringEscapeUtils.unescapeCsv(colArray[4]);

							int _hitCount = 0;
							// An empty hits column counts as zero; a non-numeric one makes
							// Integer.valueOf throw NumberFormatException.
							if (_hitCountStr != null && _hitCountStr.length() != 0) {
								_hitCount = Integer.valueOf(_hitCountStr);
							}

							// A screen row is one whose category column is empty. A null action was
							// written as "null", so an event's action is compared in that form.
							if (screenName != null && (_category == null || _category.length() == 0) && _screenName.equals(screenName)) {
								// A matching screen row is replaced by one holding its stored
								// count plus one, e.g. 4 becomes 5. appendData then stops a second
								// row from being added after the loop.
								_hitCount += 1;
								_rows.add(new AnalyticsRow(screenName, _hitCount));
								appendData = true;

							} else if (category != null && label != null && _category.equals(category) && String.valueOf(action).equals(_action) && _label
									.equals(label)) {
								// An event row matches only when category, action and label are
								// all equal; it is rebuilt with its count plus one.
								_hitCount += 1;
								_rows.add(new AnalyticsRow(category, action, label, _hitCount));
								appendData = true;

							} else {

								// add row as it is
								if (_category == null || _category.length() == 0) {
									// Rows that match nothing are copied with their counts
									// unchanged, rebuilt as screen or event rows according to
									// whether the category column is empty.
									_rows.add(new AnalyticsRow(_screenName, _hitCount));
								} else {
									_rows.add(new AnalyticsRow(_category, _action, _label, _hitCount));
								}
							}

							rowCount += 1;
						}

						// No existing row matched, so this hit starts a new row at 1.
						if (appendData == false) {
							if (screenName != null) {
								_rows.add(new AnalyticsRow(screenName, 1));
							} else if (category != null && label != null) {
								_rows.add(new AnalyticsRow(category, action, label, 1));
							}
						}
					}
				} catch (IOException e) {
					App.logError(e);

				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}

				FileOutputStream fos = null;
				OutputStreamWriter writer = null;

				// write out the rows to the file
				try {

					// Opening the stream truncates the file, so every row gathered above is
					// written back, not just the changed one.
					fos = new FileOutputStream(new File(fileName));
					writer = new OutputStreamWriter(fos);

					// Header and an all-empty second line; the reader above skips exactly these
					// two lines.
					writer.append("Screen Name").append(",").append("Event Category").append(",").append("Event Action").append(",").append("Event Label").append(",").append("Hits").append("\n");
					writer.append("").append(",").append("").append(",").append("").append(",").append("").append(",").append("").append("\n");

					// Collections.sort is stable and RowSorter only separates screen rows from
					// event rows, so screens come first and each group keeps the order it was read
					// in.
					Collections.sort(_rows, new RowSorter());

					for (AnalyticsRow row : _rows) {
						if (row.screenName != null) {
							// Screen rows leave the three event columns empty and put the count in
							// the last column.
							writer.append(StringEscapeUtils.escapeCsv(row.screenName)).append(",").append("").append(",").append("").append(",").append("").append(",").append(String.valueOf(row.hitCount))
									.append("\n");
						} else if (row.category != null && row.label != null) {
							// Event rows leave the screen column empty, which is how the reader
							// tells the two kinds apart.
							writer.append("").append(",")
									.append(StringEscapeUtils.escapeCsv(row.category)).append(",")
									.append(StringEscapeUtils.escapeCsv(row.action)).append(",")
									.append(StringEscapeUtils.escapeCsv(row.label)).append(",")
									.append(String.valueOf(row.hitCount)).append("\n");
						}
					}

				} catch (IOException e) {
					App.logError(e);
				} finally {
					if (writer != null) {
						try {
							// Closing the OutputStreamWriter flushes its buffer and closes fos
							// with it, so the later fos.close() acts on a stream that is already
							// closed.
							writer.close();
						} catch (IOException e) {
						}
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}

				return null;
			}
		}

				.execute();
	}

	/**
	 * Orders rows by kind only: -1 puts a screen row before an event row, 1 does the reverse, and
	 * 0 leaves two rows of the same kind in place.
	 */
	public class RowSorter implements Comparator<AnalyticsRow> {
		@Override
		public int compare(AnalyticsRow lhs, AnalyticsRow rhs) {
			if (lhs.screenName != null && rhs.screenName == null) {
				return -1;
			} else if (lhs.screenName == null && rhs.screenName != null) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
