/*
 * Holds process-wide state: the loaded activity details and element types, the current user trip,
 * and a lazily created preferences file and helper. Lists are filled by callers or from JSON, then
 * written to the database by background tasks that clear a table and reinsert every item while
 * holding the shared databaseBlock lock. After its inserts, the activity save records the server
 * file time in preferences under a key per language.
 */
package com.midara.activity;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.ContextMethods;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.ElementType;
import com.midara.models.PlannerActivity;
import com.midara.models.PlannerUserTrip;
import com.midara.models.UserTrip;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppApplication extends Application {

    protected SharedPreferences mPrefs;
    /**
     * Lock that both save tasks hold around each open-use-close of the database; being public and
     * static, other code can hold it to keep its own database work from interleaving with theirs.
     */
    public static final Object databaseBlock = new Object();
    public static int FREQ_SAVING_DDBB = 20;
    private ContextMethods contextMethods;
    /**
     * Final and changed only in place by clear and addAll, so a reference once returned by
     * getActivityDetails keeps seeing later updates.
     */
    private final List<ActivityDetails> listActivityDetails = new ArrayList<ActivityDetails>();
    private final List<ElementType> listElementTypes = new ArrayList<ElementType>();
    public UserTrip userTrip;

	/*
     * METHODS
	 */

    public ContextMethods getContextMethods() {
        if (contextMethods == null)
            contextMethods = new ContextMethods(this);
        return contextMethods;
    }

    /**
     * Adds a no-argument form beside Context's two-argument method, caching the private
     * MAIN_PREFERENCES file that SaveDataBaseElements also writes by name.
     */
    public SharedPreferences getSharedPreferences() {
        if (mPrefs == null)
            mPrefs = getSharedPreferences("MAIN_PREFERENCES", MODE_PRIVATE);
        return mPrefs;
    }

    public void setActivityDetails(List<ActivityDetails> list) {
        // A null list throws from addAll after the old contents have already been cleared.
        listActivityDetails.clear();
        listActivityDetails.addAll(list);
    }

    public void setElementTypes(List<ElementType> list) {
        listElementTypes.clear();
        listElementTypes.addAll(list);
    }

    public List<ActivityDetails> getActivityDetails() {
        return listActivityDetails;
    }

    /**
     * Keeps stored activities whose idLayer is among the given ids, in stored order; e.g. ids {1,
     * 3} keep items in layer 1 or 3 and drop those in layer 2. contains compares Integer values
     * with equals, not identity.
     */
    public List<ActivityBase> getActivitiesByLayer(Integer[] idLayer) {
        List<Integer> listLAyers = Arrays.asList(idLayer);
        List<ActivityBase> res = new ArrayList<ActivityBase>();
        for (ActivityBase act : listActivityDetails) {
            if (listLAyers.contains(act.idLayer))
                res.add(act);
        }
        return res;
    }

    public List<ElementType> getElemementTypes() {
        return listElementTypes;
    }

    /**
     * The list is replaced by the parsed one. Empty input, for which Gson returns null, leaves it
     * as it is.
     */
    public void processListActivityDetails(String txt) {
        // The anonymous subclass keeps the generic type List<ActivityDetails>, which a plain
        // List.class would lose, so Gson builds ActivityDetails items.
        Type collectionType = new TypeToken<List<ActivityDetails>>() {
        }.getType();

        List<ActivityDetails> list = new Gson().fromJson(txt, collectionType);
        if (list != null) {
            listActivityDetails.clear();
            listActivityDetails.addAll(list);
        }
    }

    public void saveDataBaseElementTypes() {
        // From API 11 the pool executor lets this save run beside other AsyncTasks instead of
        // queuing on the default serial executor.
        if (Build.VERSION.SDK_INT >= 11)
            new SaveDataBaseElementTypes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        else
            new SaveDataBaseElementTypes().execute(new String[0]);
    }

    private class SaveDataBaseElementTypes extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(AppApplication.this);
            long time1 = System.currentTimeMillis();

            // Clearing and inserting take the lock separately, so another holder of databaseBlock
            // may run between them and see the table empty.
            synchronized (databaseBlock) {
                dataBaseAdapter.open();
                dataBaseAdapter.clearElementTypes();
                dataBaseAdapter.close();
            }

            synchronized (databaseBlock) {
                dataBaseAdapter.open();

                // Reads the live in-memory list, so it saves what the list holds when the loop
                // runs, not when the save was requested.
                for (int i = 0; i < listElementTypes.size(); i++) {
                    dataBaseAdapter.insertElementTypes(listElementTypes.get(i));
                }

                dataBaseAdapter.close();
            }

            Log.i("UtilsSigtur", "DB Save ElementTypes DDBB time:" + (System.currentTimeMillis() - time1));
            return 0;
        }


        @Override
        protected void onPostExecute(Integer result) {
        }
    }


    public void saveDataBaseElements(long lastServerFileTime) {
        if (Build.VERSION.SDK_INT >= 11)
            new SaveDataBaseElements().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{lastServerFileTime});
        else
            new SaveDataBaseElements().execute(new Long[]{lastServerFileTime});
    }

    private class SaveDataBaseElements extends AsyncTask<Long, Void, Integer> {
        @Override
        protected Integer doInBackground(Long... params) {
            DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(AppApplication.this);
            long time1 = System.currentTimeMillis();

            synchronized (databaseBlock) {
                dataBaseAdapter.open();
                dataBaseAdapter.clearActivities();
                dataBaseAdapter.close();
            }

            ActivityDetails elem;
            int max = listActivityDetails.size();

            synchronized (databaseBlock) {
                dataBaseAdapter.open();

                for (int i = 0; i < max; i++) {
                    elem = listActivityDetails.get(i);
                    dataBaseAdapter.insertActivity(elem);
                }

                dataBaseAdapter.close();
            }

            Long lastModifiedFile = params[0];

            // The key joins WebParams.DATA_BASE with the upper-cased language, e.g. "es" gives
            // DATA_BASE + "ES", so each language keeps its own server file time; it is written
            // only after the inserts finish, and commit writes before returning, here on the
            // background thread.
            String lang = UtilsSigTur.getCurrentLanguage(AppApplication.this).toUpperCase();
            getSharedPreferences("MAIN_PREFERENCES", MODE_PRIVATE).edit().putLong(WebParams.DATA_BASE + lang, lastModifiedFile).commit();
            Log.i("UtilsSigtur", "DB Save DDBB Elements time:" + (System.currentTimeMillis() - time1));
            Log.i("UtilsSigtur", "lastModifiedFile:" + lastModifiedFile);


            return 0;
        }


        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    /**
     * Get the elements of UserTrip from DDBB and update the content
     *
     * @param dataBaseAdapter
     */
    public void updateUserTripContent(DataBaseAdapter dataBaseAdapter) {

        if (userTrip != null && userTrip.plannerUserTrip != null) {
            for (PlannerUserTrip plannerTrip : userTrip.plannerUserTrip) {
                if (plannerTrip.planActs != null) {
                    for (PlannerActivity plannerActivity : plannerTrip.planActs) {
                        // Only entries with an activity id and no layer are looked up, and a null
                        // lookup leaves the entry as it was. The adapter comes from the caller,
                        // and this method does not take databaseBlock itself.
                        if (plannerActivity.idAct != null && plannerActivity.idLayer == null) {
                            ActivityBase act = UtilsSigTur.getActivityDetails(plannerActivity.idAct, this, dataBaseAdapter);

                            if (act != null)
                                plannerActivity.setActivityBase(act);
                        }
                    }
                }
            }
        }

    }

}
