/*
 * Static helpers used across the app. They read and write the default SharedPreferences, with type
 * mismatches repaired, and load strings or arrays in the locale chosen in Config.language. Others
 * split long text into two lines, compute day differences from "yyyy-MM-dd" dates and turn JSON
 * arrays or database tables into strings. The rest decode bitmaps at a reduced sample size and
 * rotate photos by their EXIF orientation. The class keeps no state; some helpers read the static
 * flags Config.isDebug and Config.isBritish.
 */
package com.soldenex.kerstbierfest2023;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Spinner;

import com.soldenex.kerstbierfest2023.Data.DBHelper;
import com.soldenex.kerstbierfest2023.Model.Config;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    // This class has utilities used by the various other classes for common needs.
    private static final String LOG_TAG = Utility.class.getSimpleName();

    /**
     * Drops the directory part using the platform's file separator, then everything from the last
     * dot. "dir/beer.list.json" gives "beer.list", and a name with no dot comes back whole.
     */
    public static String removeExtension(String filename) {
        String s = System.getProperty("file.separator");
        int i = filename.lastIndexOf(s);
        if (i != -1)
            filename = filename.substring(i + 1);
        int endIndex = filename.lastIndexOf(".");
        if (endIndex == -1) {
            return filename;
        }
        return filename.substring(0, endIndex);
    }

    /**
     * The literal texts "NULL" and "null" also count as empty, alongside null and "".
     */
    public static boolean isNullOrEmpty(String input) {
        if ((input == null) || ("".equals(input)) || ("NULL".equals(input)) || ("null".equals(input))) {
            return true;
        } else
            return false;
    }

    // this method formats a title based on the type of list we are calculating
    public static String formatTitle(Context context, String type, String subtype) {
        // A null type is treated as "all". For "status" the subtype must not be null, because
        // switching on a null String throws NullPointerException. Any type other than "status" or
        // "all" gives "Unknown".
        String result = "";
        if (type == null)
            type = "all";

        switch (type) {
            case "status":
                switch (subtype) {
                    case "Y" :
                        result = Utility.getLocaleString(context, R.string.tastedbeers, Config.language);
                        break;
                    case "T" :
                        result = Utility.getLocaleString(context, R.string.todobeers, Config.language);
                        break;
                    default:
                        // Any status subtype other than "Y" or "T" counts as not tasted.
                        result = Utility.getLocaleString(context, R.string.nottastedbeers, Config.language);
                }
                break;
            case "all":
                result = Utility.getLocaleString(context, R.string.allbeers, Config.language);
                break;
            default: result = "Unknown";
        }
        return result;
    }

    // This method is for breaking up a list of properties into multiple lines so they fit on the screen
    // I try to split on standard delimeters but if not I break up on any word that fits
    public static String[] splitSentence(String sentence, int numChars) {
        String[] result = new String[2];
        // Example with numChars 8 and "apple, pear": the length 11 exceeds 8, so it splits on
        // commas into "apple" and " pear". "apple" fits and line1 becomes "apple, " with total 7.
        // " pear" would reach 12, so it goes to line2. After trimming and removing the trailing
        // comma from line2, the result is {"apple,", "pear"}.
        if (sentence.length() > numChars) {
            String line1 = "";
            String line2 = "";
            String splitChar = ", ";
            // replace some funky characters that cause issues
            sentence = sentence.replace("/", ", ").replaceAll("\\band\\b", "&");

            String[] words = sentence.split(",");
            // Splitting falls back to spaces when there is no comma, or when the first comma part
            // alone is longer than a line.
            if (words.length <= 1) {
                words = sentence.split(" ");
                splitChar = " ";
            } else {
                if (words[0].length()>numChars) {
                    words = sentence.split(" ");
                    splitChar = " ";
                }
            }
        /*
         * Go through each word and build line1 until reaching character limit
         * Then add rest to line2
        */
            int total = 0;
            for (String s : words) {
                // A word goes on line1 while the new length stays at most numChars. total tracks
                // line1's full length including separators.
                if (s.length() + total < numChars + 1) {
                    line1 += s + splitChar;
                    total = line1.length();
                } else {
                    line2 += s + splitChar;
                    // Setting total this high sends every later word to line2, so the words keep
                    // their order and never return to line1.
                    total = 9999;
                }
            }
            line1 = line1.replaceAll("\\s", " ").trim();
            line2 = line2.replaceAll("\\s", " ").trim();
            // Remove last chars in line if not splitting on space rather than comma
            if (!"".equals(line1) && "".equals(line2) && !" ".equals(splitChar))
                line1 = line1.substring(0, line1.length()-1);
            if (!"".equals(line2) && !" ".equals(splitChar))
                line2 = line2.substring(0, line2.length()-1);

            result[0] = line1;
            result[1] = line2;
        } else {
            result[0] = sentence;
            result[1] = "";
        }
        return result;
    }

    /**
     * Returns 0 for unparsable or null input, so 0 can't tell a real zero from an invalid value.
     */
    public static double isDouble(final String sNum) {
        try {
            return Double.parseDouble(sNum);
        }
        catch(Exception e) {
            return 0;
        }
    }

    /**
     * Writes to the debug log only when Config.isDebug is set.
     */
    public static void log(String tag, String message) {
        if (Config.isDebug) {
            Log.d(tag, message);
        }
    }
    /**
     * The type argument does not change how the message is logged.
     */
    public static void log(int type, String tag, String message) {
        if (Config.isDebug) {
            Log.d(tag, message);
        }
    }

    /**
     * The match ignores case and uses each item's toString. When nothing matches the result is 0,
     * the same as a match on the first item.
     */
    public static int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    // Save and read from sharedprefs for any values the user might have labeled a beer with
    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        // The token "*today*" is stored as the current date in "yyyy-MM-dd", the pattern
        // daysFromToday parses.
        if ("*today*".equals(preferenceValue)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            preferenceValue = sdf.format(new Date());
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(preferenceName, preferenceValue).apply();
    }

    public static void saveToPreferences(Context context, String preferenceName, int preferenceValue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(preferenceName, preferenceValue).apply();
    }
    public static void saveToPreferences(Context context, String preferenceName, boolean preferenceValue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(preferenceName, preferenceValue).apply();
    }

    /**
     * If the key holds a value of another type, getString throws ClassCastException. The key is
     * then removed and the default returned, so the next read no longer fails.
     */
    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        String value = defaultValue;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            value = prefs.getString(preferenceName, defaultValue);
        }catch(ClassCastException e){
            // Settings previously saved weren't of this class, so delete the old ones and reinitialize with good values
            prefs.edit().remove(preferenceName).apply();
        }
        return value;
    }
    /**
     * Same repair as the String reader: a key of the wrong type is removed and the default
     * returned.
     */
    public static int readFromPreferences(Context context, String preferenceName, int defaultValue) {
        int value = defaultValue;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            value = prefs.getInt(preferenceName, defaultValue);
        }catch(ClassCastException e){
            // Settings previously saved weren't of this class, so delete the old ones and reinitialize with good values
            prefs.edit().remove(preferenceName).apply();
        }
        return value;
    }
    /**
     * Package-private, unlike the other readers; same removal of a key of the wrong type.
     */
    static boolean readFromPreferences(Context context, String preferenceName, boolean defaultValue) {
        boolean value = defaultValue;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            value = prefs.getBoolean(preferenceName, defaultValue);
        } catch(ClassCastException e){
            // Settings previously saved weren't of this class, so delete the old ones and reinitialize with good values
            prefs.edit().remove(preferenceName).apply();
        }
        return value;
    }
    /**
     * True when the key exists at all, whatever its value type.
     */
    public static boolean checkPreference(Context context, String preferenceName) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(preferenceName);
    }

    /**
     * Reads the whole asset into one String using the platform default charset. An IOException is
     * caught and gives "".
     */
    public static String readFromAssets(Context context, String filePath){
        AssetManager assetManager = context.getResources().getAssets();
        String line="";
        try {
            InputStream fin = assetManager.open(filePath);
            int size = fin.available();
            byte[] buffer = new byte[size];
            fin.read(buffer);
            fin.close();
            line = new String(buffer);
        } catch (IOException e) {
        }
        return line;
    }

    /**
     * Positive for past dates and negative for future ones, truncated toward zero. A date two days
     * back parses as midnight, so read at noon it is 60 hours away and gives 2. An unparsable date
     * counts as now and gives 0, and an empty string gives 9999.
     */
    public static int daysFromToday(String refDate) {
        // This method looks at a date string and determines the number of days since today
        // Any valid date string will work as long as it is in the pattern "yyyy-MM-dd"
        int difference = 0;
        if (!refDate.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calToday = Calendar.getInstance();

            Date choosenDate;
            try {
                choosenDate = sdf.parse(refDate);
            } catch (ParseException e) {
                choosenDate = new Date();
            }
            Calendar calGuessedDate = Calendar.getInstance();  //Get Calendar Instance
            calGuessedDate.setTime(choosenDate);

            long todayMilli = calToday.getTimeInMillis();
            long calGuessMilli = calGuessedDate. getTimeInMillis();
            long diffDate = todayMilli - calGuessMilli;
            difference = (int)(diffDate / (24*60*60*1000));
        } else {
            difference = 9999;
        }
        return difference;
    }

    /**
     * Returns an empty array when the object is null or the element is missing or not an array.
     * Each entry is converted with getString.
     */
    public static String[] getJSONArray(JSONObject beerJSONData, String elementName) {
        String[] nullData = new String[0];
        if (beerJSONData != null) {
            try {
                JSONArray arr = beerJSONData.getJSONArray(elementName);
                String[] data = new String[arr.length()];
                for (int i = 0; i < arr.length(); ++i) {
                    data[i] = arr.getString(i);
                }
                log(LOG_TAG, "Got " + data.length + " lines in " + elementName);
                return data;
            } catch (JSONException e) {
                log(LOG_TAG, "JSON Error: " + e.getLocalizedMessage());
            }
            return nullData;
        }
        return nullData;
    }

    /**
     * Applies only when Config.isBritish is on, and skips any text containing "ore" or "ory".
     * Otherwise every "or" becomes "our", so "flavor" gives "flavour".
     */
    public static String briticize(String str) {
        if (Config.isBritish && !str.contains("ore") && !str.contains("ory")) {
            str = str.replaceAll("or", "our");
        }
        return str;
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a context with a copy of the current configuration, so the string comes from the
     * requested locale without changing the app's own locale.
     */
    static String getLocaleString(Context context, int resId, String locale) {
        Configuration configuration = getLocaleConfiguration(context, locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    public static String[] getLocaleArray(Context context, int resId, String locale) {
        Configuration configuration = getLocaleConfiguration(context, locale);
        return context.createConfigurationContext(configuration).getResources().getStringArray(resId);
    }

    private static Configuration getLocaleConfiguration(Context context, String locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(locale));
        return configuration;
    }

    public static String tableToJSON(Context context, String tableName, String nameFields, String filter) {
        // The filter is appended as-is after the table name, so it must carry its own keyword such
        // as WHERE or ORDER BY, or be empty.
        Cursor cursor = DBHelper.getDatabase(context).rawQuery("SELECT " + nameFields + " FROM " + tableName + " " + filter, null);
        JSONArray resultSet = new JSONArray();
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and "[]" is returned.
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        // SQL NULL values are stored as "" so every selected column appears in
                        // each row object. A column that fails is logged and left out of that row.
                        if (cursor.getString(i) != null) {
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            rowObject.put(cursor.getColumnName(i), "");
                        }
                    } catch (Exception e) {
                        log(LOG_TAG, "error in tableToJSON: " + e.getMessage());
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        cursor.close();
        log(LOG_TAG, tableName + ": (" + resultSet.toString().length() + ") " + resultSet.toString());
        return resultSet.toString();
    }

    /**
     * calculate the value for sample size
     * inSampleSize will be a power of 2 derived from originalImage to reqWidth and reqHeight
     **/
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        int inSampleSize = 1;
        // The halving stops before either half-size side would fall below the request. For a
        // 4000x3000 image with a request of 1000x750, the halves are 2000x1500. The value goes 1
        // to 2 to 4, and stops because 1500/4 = 375 is below 750. So 4 is used and decodes at
        // 1000x750.
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            final int halfHeight = originalHeight / 2;
            final int halfWidth = originalWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }


    /**
     * @param filePath       Absolute file path
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return resized bitmap
     */
    static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels;
        // calculateInSampleSize needs them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the reduced size.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * @param beerNumber the number of the beer from the label
     * @return The image file name for the beer
     */
    static String makeFileName(String beerNumber) {
        // Beer number "12" gives "KBF_2023_12.jpg".
        return "KBF_2023_" + beerNumber + ".jpg";
    }

    static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap rotated about the origin with filtering on; width and height swap
        // for 90 and 270 degrees.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    static Bitmap imageOreintationValidator(Bitmap bitmap, String path) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
            // A file without an orientation tag is read as normal. Only the 90, 180 and 270
            // rotations are applied; any other orientation, flips included, leaves the bitmap
            // unchanged.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }
        } catch (IOException e) {
            // If the EXIF data can't be read, the stack trace is printed and the bitmap is
            // returned unrotated.
            e.printStackTrace();
        }

        return bitmap;
    }
}
