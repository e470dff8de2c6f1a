/*
 * Checks fines for a list of documents passed in the launching intent, then shows them either in a
 * list fragment or in an error panel. checkFines requests the documents one at a time, each on its
 * own background thread, and stores each server reply on its document. The first request failure,
 * or the end of the list, goes through onCheckFinished to the UI thread. showFines then parses the
 * stored replies, saves a count for each document, fills fines2 and hands it to showFinesList, or
 * switches to showError on any status or parse error. gisError, finesChecked and checkIndex are
 * shared by these steps, and updateView must run only after the views are bound, because every
 * display method touches them.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import main.java.org.fenromex.data.items.DocInfo;
import main.java.org.fenromex.data.items.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.ui.fragments.MyFinesListTabFragment;

import o.AppPrefs;
import o.FinesRequests;
import o.FinesScreen;
import o.FinesStorage;
import o.ServerErrors;
import o.StatsReporter;
import o.SupportForms;
import app.core.StringUtils;
import o.jx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;

public class MultiCheckActivity extends AbstractFinesGisActivity implements FinesScreen {
    View progressView;
    View errorView;
    TextView errorTitleView, errorDescView;
    View rootView;
    View techWorksView;

    /**
     * Message of the last failure; empty or null means no error. updateView uses it to choose
     * between showFines and showError, and showFines keeps an existing value ahead of any error it
     * finds while parsing.
     */
    String gisError;

    AppPrefs gisHelper;
    private Context appContext;

    /**
     * Documents to check, read from the intent in onCreate; each one carries its type, its number
     * and the raw reply JSON that checkFines writes.
     */
    public ArrayList<DocInfoFines> fines = new ArrayList<DocInfoFines>();
    /**
     * Index of the next document to request; the background chain advances it and the reload
     * button resets it to 0.
     */
    private int checkIndex = 0;
    /**
     * Set when showFinesList fails on its first try, so that onPostResume retries it once.
     */
    private boolean showOnResume = false;
    /**
     * Set in onDestroy so that checkFines starts no further requests.
     */
    private boolean destroyed = false;

    /**
     * True once a check run has ended, whether or not it succeeded; together with wasRestored it
     * lets updateView redraw the saved outcome instead of calling applyState.
     */
    boolean finesChecked = false;
    boolean wasRestored = false;

    public String getActivityTitle() {
        return "Множественная проверка документов";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsReporter.reportFinesScreenOpened();
        appContext = getApplicationContext();
        wasRestored = savedInstanceState != null;

        fines = getIntent().getParcelableArrayListExtra("rph_doc_fines");
    }

    /**
     * Picks the first screen once the views are bound: a restored activity whose check already
     * finished redraws its saved success or error without a new request, and otherwise applyState
     * decides. The reload button clears every stored reply and the error, rewinds checkIndex to 0
     * and starts the chain again.
     */
    void updateView() {
        if (wasRestored && finesChecked)
            if (StringUtils.isEmpty(gisError))
                showFines();
            else
                showError();
        else
            applyState();

        findViewById(R.id.btnReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DocInfoFines doc : fines)
                    doc.setFineJSON("");

                finesChecked = false;
                gisError = "";
                checkIndex = 0;
                checkFines();
            }
        });
    }

    /**
     * Each thread handles the document at checkIndex, stores its reply, increments the index and
     * calls this method again. For three documents, indexes 0, 1 and 2 are fetched in turn, and a
     * fourth call finds checkIndex == 3 and reports success with an empty error. A document whose
     * type is neither "1" nor "2" gets a null reply, and the chain moves on.
     */
    private void checkFines() {
        if (destroyed)
            return;

        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkIndex < fines.size()) {
                    DocInfoFines doc = fines.get(checkIndex);
                    // A finishing activity ends the chain without calling onCheckFinished, so
                    // finesChecked stays false.
                    if (isFinishing())
                        return;
                    String fine = null;
                    try {
                        if ("2".equals(doc.getType()))
                            fine = FinesRequests.loadCarFines(appContext, doc.getNumber(), false);
                        else if ("1".equals(doc.getType()))
                            fine = FinesRequests.loadDriverFines(appContext, doc.getNumber(), false);

                        doc.setFineJSON(fine);

                        checkIndex++;
                        // The next request starts only after this reply is stored, so requests
                        // never overlap.
                        checkFines();
                    } catch (ServerErrors.RequestException ex) {
                        // The first failed request stops the chain, and later documents keep
                        // whatever reply they had. If the formatted message is empty, the generic
                        // service-unavailable text is used instead.
                        gisError = getString(ex.getMessageId(), ex.getMessageArgs());
                        if (StringUtils.isEmpty(gisError))
                            gisError = getString(R.string.service_unavailable);

                        onCheckFinished(gisError);
                    }
                } else
                    onCheckFinished("");
            }
        }).start();
    }

    /**
     * The error argument only picks the branch; showError reads the gisError field that the caller
     * has already set.
     */
    private void onCheckFinished(final String error) {
        finesChecked = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(error))
                    showFines();
                else
                    showError();
            }
        });
    }

    /**
     * An empty gisError becomes the service-unavailable text, so the panel is never blank. The two
     * known generic messages map to their own title and description; any other message is shown as
     * is under the generic title.
     */
    private void showError() {
        if (StringUtils.isEmpty(gisError)) {
            gisError = getString(R.string.service_unavailable);
        }

        progressView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        if (gisError.equals(getString(R.string.service_unavailable)))
            setErrorText(getString(R.string.NetworkMistakeTitle), getString(R.string.NetworkMistakeDescCommon));
        else if (gisError.equals(getString(R.string.server_unavailable)))
            setErrorText(getString(R.string.NetworkMistakeTitleNet), getString(R.string.NetworkMistakeDescNet));
        else
            setErrorText(getString(R.string.NetworkMistakeTitle), gisError);
    }

    private void setErrorText(String title, String text) {
        errorTitleView.setText(title);
        errorDescView.setText(text);
    }

    private void showFines() {
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        fines2 = new ArrayList<MyFineInfo>();
        ArrayList<DocInfoFines> finesCopy = new ArrayList<DocInfoFines>();

        // Parsing works on clones, and a failed clone aborts the whole display with the generic
        // error.
        for (DocInfoFines doc : fines) {
            try {
                finesCopy.add((DocInfoFines) doc.clone());
            } catch (CloneNotSupportedException e) {
                gisError = getString(R.string.service_unavailable);
                showError();
                return;
            }
        }

        String error = "";
        String gisErr = "";
        // Stops at the first reply whose status is not "ok", whose gis_error_code is non-zero, or
        // that is not valid JSON; documents before it are already saved and parsed. Empty replies,
        // such as those cleared by a reload, are skipped.
        for (DocInfoFines doc : finesCopy) {
            String json = doc.getFineJSON();

            if (StringUtils.isEmpty(json))
                continue;

            try {
                JSONObject jsonObj = new JSONObject(json);
                String status = jsonObj.getString("status");

                if ("ok".equals(status)) {
                    int count = jsonObj.getInt("count");
                    // optInt yields 0 when the key is absent, so a reply without gis_error_code
                    // counts as a success.
                    int code = jsonObj.optInt("gis_error_code");

                    if (code == 0) {
                        saveFinesCount(appContext, doc, jsonObj, count);
                        if (count > 0) {
                            // Only documents with fines are parsed; a count of 0 is still saved by
                            // the call above.
                            doc.setFineJSON("");
                            parseFines(jsonObj, count, doc);
                        }
                    } else {
                        gisErr = getString(R.string.my_fines_gis_error);
                        break;
                    }
                } else {
                    error = jsonObj.optString("error_text");

                    if (StringUtils.isEmpty(error))
                        error = getString(R.string.my_fines_server_unavailable);
                    break;
                }
            } catch (JSONException e) {
                error = getString(R.string.bad_json_format);
                break;
            }
        }

        // An error from the request chain wins; otherwise a server or JSON error wins over the gis
        // error message.
        if (StringUtils.isEmpty(gisError))
            gisError = StringUtils.isEmpty(error) ? gisErr : error;

        if (StringUtils.isEmpty(gisError)) {
            if ((fines2 != null) && (fines2.size() > 0)) {
                String screenName = getActivityTitle();

                StatsReporter.reportFinesFound(screenName);

                // At most one poll record is made per display, for the first fine marked gis that
                // has a gis id.
                for(MyFineInfo fine : fines2)
                    if (fine.isGis() && !StringUtils.isEmpty(fine.getGisId())) {
                        PollNotPayActivity.recordPollShown(gisHelper);
                        break;
                    }
            }

            if (!isFinishing()) {
                jx.a(this).a("Show fines form");
                showFinesList(true);
            }
        } else {
            // On error, nothing partly parsed is kept: fines2 and every original reply are
            // cleared, so a later showFines shows nothing until a reload.
            fines2.clear();
            for (DocInfoFines doc : fines)
                doc.setFineJSON("");

            showError();
        }
    }

    /**
     * Stores one document's fine count together with the current time in seconds. For type "2" the
     * count argument is ignored: the method counts the entries in "fines" whose gis_gmp is "1", so
     * the values "1", "0", "1" give 2, and a reply without that array stores -1. Type "1" stores
     * the server count; other types store nothing.
     */
    public static synchronized void saveFinesCount(Context context, DocInfo doc, JSONObject json, int count) throws JSONException {
        if("2".equals(doc.getType())) {
            int finesGmp  = -1;
            JSONArray arr = json.optJSONArray("fines");
            if(arr != null) {
                finesGmp = 0;
                for(int i=0; i<arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    String gmp    = jo.optString("gis_gmp");
                    if(!TextUtils.isEmpty(gmp) && gmp.equals("1"))
                        finesGmp++;
                }
            }
            FinesStorage.saveCarFinesCount(context, doc.getNumber(), finesGmp, System.currentTimeMillis()/1000);
        } else if("1".equals(doc.getType()))
            FinesStorage.saveDriverFinesCount(context, doc.getNumber(), count, System.currentTimeMillis()/1000);
    }

    /**
     * Gives the fragment a copy of each document that keeps only its type and number, and reuses a
     * fragment already attached under the tag, so a recreated activity does not add a second one.
     * Any exception, for example a commit after state was saved, is swallowed; with useVideo true,
     * onPostResume retries once with false, so a second failure is not rescheduled.
     */
    private void showFinesList(boolean useVideo) {
        try {
            final ArrayList<DocInfoFines> docsinfoCasheListTMP = new ArrayList<DocInfoFines>();
            DocInfoFines docV = null;
            for (DocInfoFines doc: fines) {

                String docType = doc.getType();
                if (StringUtils.isEmpty(doc.getType()))
                    continue;

                if(docType.equals("2")) {
                    docV = new DocInfoFines("2", doc.getNumber(), "", "", "", "");
                    docsinfoCasheListTMP.add(docV);
                }
                else if(docType.equals("1")) {
                    docV = new DocInfoFines("1", doc.getNumber(), "", "", "", "");
                    docsinfoCasheListTMP.add(docV);
                }
            }

            FragmentManager fm = getSupportFragmentManager();
            Fragment fr = fm.findFragmentByTag("MyFinesListTabFragment");

            if (fr == null) {
                finesListFragment = MyFinesListTabFragment.newInstance(fines2, false, false, true, docsinfoCasheListTMP, false, false, false);
                fm.beginTransaction().replace(R.id.rootLayout, finesListFragment, "MyFinesListTabFragment").commit();
            }
            else
                finesListFragment = (MyFinesListTabFragment) fr;

            onFinesShown(getActivityTitle());

        } catch (Exception ignored) {
            if (useVideo)
                showOnResume = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_fines_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                res = super.onOptionsItemSelected(item);
                break;
            case R.id.action_help:
                String screenName = getActivityTitle();
                if (SupportForms.isFormEnabled(getApplicationContext())) {
                    SupportForms.openForm(this, formParams, screenName, null, null);
                    needsRefresh = true;
                } else {
                    // Without the support form, the support screen gets a map keyed by document
                    // type and number, with car and region ids added for cars, holding each stored
                    // reply, plus the current gisError under its own key. Documents that produce
                    // the same key keep only the last reply.
                    HashMap<String, String> problemsInfo = new HashMap<String, String>();

                    for (DocInfoFines doc: fines) {
                        if ("2".equals(doc.getType()))
                            problemsInfo.put("Car: " + doc.getNumber() + "," + doc.getCarID() + "," + doc.getRegionID(), doc.getFineJSON());
                        else if ("1".equals(doc.getType()))
                            problemsInfo.put("Driver: " + doc.getNumber(), doc.getFineJSON());

                        if (!StringUtils.isEmpty(gisError)) {
                            problemsInfo.put("gisError", gisError);
                        }
                    }

                    ActivitySupportQuestions_.builder(this)
                                             .setDialogCode(1)
                                             .setAnalyticsScreenName(screenName)
                                             .setFormParams(formParams)
                                             .setAdvSupportMetadata(problemsInfo)
                                             .start();
                }

                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    private void showProgress() {
        rootView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Finishes a showFinesList call that failed earlier; the flag is cleared after the retry
     * whether or not it succeeds.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (showOnResume) {
            showFinesList(false);
            showOnResume = false;
        }
    }

    /**
     * Hides the other panels and shows the maintenance view, whose OK button closes the activity.
     */
    @Override
    protected void showTechWorksScreen() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        techWorksView.setVisibility(View.VISIBLE);
        techWorksView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showErrorText();
    }

    /**
     * Starts the request chain unless a run has already finished, including a run restored from
     * saved state.
     */
    @Override
    protected void showErrorScreen() {
        if (!finesChecked)
            checkFines();
    }
}
