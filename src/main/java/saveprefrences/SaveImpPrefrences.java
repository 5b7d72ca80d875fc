package saveprefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps string values in the "velvaria" preferences file, the one MainDashboard's logout clears.
 * A key that was never saved reads as "0", which callers take as "nothing saved".
 */
public class SaveImpPrefrences {

    private SharedPreferences prefrences(Context context) {
        return context.getSharedPreferences("velvaria", Context.MODE_PRIVATE);
    }

    public void savePrefrencesData(Context context, String value, String key) {
        prefrences(context).edit().putString(key, value).commit();
    }

    public String reterivePrefrence(Context context, String key) {
        return prefrences(context).getString(key, "0");
    }
}
