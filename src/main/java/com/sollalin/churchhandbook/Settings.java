/*
 * Lets the user pick a hymn book, creed and font size, and opens other screens: canticles, local
 * songs, bookmarks, services, advanced search, add hymn and a web page. Each row's action runs
 * from a ripple-complete listener that its click installs, and most actions open a dialog. The
 * dialogs keep the current pick in activity fields. On OK a dialog either writes the pick to
 * preferences through UserFunctions or passes it as an Intent extra. A saved hymn book that
 * differs from the one read in onCreate is reported as RESULT_OK when the screen closes. The
 * update dialog builds a queue of books, and sendUpdate and the UpdateHymn task send them over
 * SOAP one at a time, storing the change id returned for each.
 */
package com.sollalin.churchhandbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is the click listener for every row and for the notification switch registered in
 * onCreate. Each dialog button has its own anonymous listener instead.
 */
public class Settings extends AppCompatActivity implements View.OnClickListener {

    LinearLayout llChangeHymn, llCreeds, llCanticles, llAdvanceSearch, llBookmark, llAddHymn, llServices, llFacebook, llFont, llUpdate,
            llLocalSongs;
    RippleView rpChangeHymn, rpCreeds, rpCanticles, rpAdvanceSearch, rpBookmark, rpAddHymn, rpServices, rpFacebook, rpFont, rpUpdate,
            rpLocalSongs;
    /**
     * rg1/rg2 point at the two halves of whichever hymn-book dialog was opened last (change or
     * add), and rgA1/rgA2 at those of the advanced search dialog. The handle methods reach the
     * groups only through these fields, so each dialog assigns them before attaching
     * listener1/listener2 or listenerA1/listenerA2.
     */
    RadioGroup rg1, rg2, rgA1, rgA2;
    UserFunctions functions;
    /**
     * hymnType is the book being picked and originalHymn the book that was saved when the screen
     * opened. creeedType keeps the last creed picked in this screen, even one that was cancelled,
     * and selectCreed preselects from it.
     */
    String hymnType = "", creeedType = "", originalHymn = "";
    /**
     * Set only by the hymn dialog's OK. onBackPressed and the Up button read it to decide whether
     * to return RESULT_OK.
     */
    boolean changedHym = false;
    /**
     * An empty string means nothing has been picked yet. Each dialog that uses one of these clears
     * it on opening and refuses OK while it is still empty.
     */
    String selectType = "", addHymnType = "";
    SwitchCompat switch_compat;
    /**
     * imageType is saved beside hymnType so the book code and its drawable change together.
     * fontSize holds the font dialog's pick until OK. updateCounter indexes selectUpdate for the
     * update in progress.
     */
    int imageType, fontSize, updateCounter = 0;
    /**
     * The queue of books to update, in a fixed order, built fresh on each OK of the update dialog
     * and read by sendUpdate and UpdateHymn.
     */
    ArrayList<GettersAndSetters> selectUpdate;
    // radio button Listener
    private RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // handle2 first clears rg2 without firing listener2, so a pick here leaves a single
            // book checked across both groups. changeHymn later reads hymnType and imageType, and
            // addHymn reads addHymnType.
            switch (checkedId) {
                case R.id.rbCatholic:
                    handle2();
                    hymnType = "C";
                    addHymnType = "C";
                    imageType = R.drawable.catholic;
                    break;
                case R.id.rbMethodist:
                    handle2();
                    hymnType = "M";
                    addHymnType = "M";
                    imageType = R.drawable.methodist;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Counterpart of listener1 for rg2. It clears rg1 through handle1 and sets the same three
     * fields. The CAN and PGA entries reuse the drawables of other entries.
     */
    private RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbBaptist:
                    handle1();
                    hymnType = "B";
                    addHymnType = "B";
                    imageType = R.drawable.bapt;
                    break;
                case R.id.rbCan:
                    handle1();
                    hymnType = "CAN";
                    addHymnType = "CAN";
                    imageType = R.drawable.methodist;
                    break;
                case R.id.rbPresby:
                    handle1();
                    hymnType = "P";
                    addHymnType = "P";
                    imageType = R.drawable.presby;
                    break;
                case R.id.rbPresbyGa:
                    handle1();
                    hymnType = "PGA";
                    addHymnType = "PGA";
                    imageType = R.drawable.presby;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * For the advanced search dialog it sets only selectType and leaves the hymn fields alone. It
     * reuses radio ids found in the hymn dialogs, but runs on the separate rgA1/rgA2 groups. rbAll
     * is stored as "All" and is passed to AdvanceSearch like any book code.
     */
    private RadioGroup.OnCheckedChangeListener listenerA1 = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbCatholic:
                    selectType = "C";
                    handleA2();
                    break;
                case R.id.rbMethodist:
                    selectType = "M";
                    handleA2();
                    break;
                case R.id.rbPresbyGa:
                    selectType = "PGA";
                    handleA2();
                    break;
                case R.id.rbAll:
                    selectType = "All";
                    handleA2();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Counterpart of listenerA1 for rgA2. It clears rgA1 through handleA1.
     */
    private RadioGroup.OnCheckedChangeListener listenerA2 = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbBaptist:
                    selectType = "B";
                    handleA1();
                    break;
                case R.id.rbCan:
                    selectType = "CAN";
                    handleA1();
                    break;
                case R.id.rbPresby:
                    selectType = "P";
                    handleA1();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        initToolbar();

        llChangeHymn = (LinearLayout) findViewById(R.id.llChangeHymn);
        llCreeds = (LinearLayout) findViewById(R.id.llCreeds);
        llCanticles = (LinearLayout) findViewById(R.id.llCanticles);
        llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
        llAdvanceSearch = (LinearLayout) findViewById(R.id.llAdvanceSearch);
        llServices = (LinearLayout) findViewById(R.id.llServices);
        llUpdate = (LinearLayout) findViewById(R.id.llUpdate);
        llBookmark = (LinearLayout) findViewById(R.id.llBookmark);
        llLocalSongs = (LinearLayout) findViewById(R.id.llLocalSongs);
        llFont = (LinearLayout) findViewById(R.id.llFont);
        rpChangeHymn = (RippleView) findViewById(R.id.rpChangeHymn);
        rpCreeds = (RippleView) findViewById(R.id.rpCreeds);
        rpCanticles = (RippleView) findViewById(R.id.rpCanticles);
        rpAdvanceSearch = (RippleView) findViewById(R.id.rpAdvanceSearch);
        rpBookmark = (RippleView) findViewById(R.id.rpBookmark);
        rpAddHymn = (RippleView) findViewById(R.id.rpAddHymn);
        rpFacebook = (RippleView) findViewById(R.id.rpFacebook);
        rpFont = (RippleView) findViewById(R.id.rpFont);
        rpUpdate = (RippleView) findViewById(R.id.rpUpdate);
        rpServices = (RippleView) findViewById(R.id.rpServices);
        rpLocalSongs = (RippleView) findViewById(R.id.rpLocalSongs);
        llAddHymn = (LinearLayout) findViewById(R.id.llAddHymn);
        switch_compat = (SwitchCompat) findViewById(R.id.switch_compat);
        // UserFunctions must exist before the getPref calls below, and the dialogs use it for
        // preferences and messages.
        functions = new UserFunctions(Settings.this);

        llChangeHymn.setOnClickListener(this);
        llCreeds.setOnClickListener(this);
        llCanticles.setOnClickListener(this);
        llAdvanceSearch.setOnClickListener(this);
        llBookmark.setOnClickListener(this);
        llAddHymn.setOnClickListener(this);
        llServices.setOnClickListener(this);
        switch_compat.setOnClickListener(this);
        llLocalSongs.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        llFont.setOnClickListener(this);

        // Both fields read the same key, with "M" when nothing is saved. hymnType then follows the
        // user's picks, while originalHymn stays the baseline for changedHym.
        hymnType = functions.getPref(StaticVariables.HYMNTYPE, "M");
        originalHymn = functions.getPref(StaticVariables.HYMNTYPE, "M");
        imageType = functions.getPref(StaticVariables.IMAGETYPE, R.drawable.methodist);
        creeedType = functions.getPref(StaticVariables.CREEDTYPE, "");
        // Restores the switch from preferences. The switch case in onClick writes the new state
        // back.
        switch_compat.setChecked(functions.getPref(StaticVariables.NOTIFICATION, false));

    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Settings");
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Same rule as onBackPressed: the caller gets RESULT_OK only after a save that
                // changed the book.
                if (changedHym) {
                    setResult(RESULT_OK);
                }
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void changeHymn() {
        // The add-hymn dialog and a cancelled pick share these fields, so start from the saved book.
        hymnType = functions.getPref(StaticVariables.HYMNTYPE, "M");
        imageType = functions.getPref(StaticVariables.IMAGETYPE, R.drawable.methodist);
        final Dialog credDialog = new Dialog(Settings.this);
        credDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credDialog.setContentView(R.layout.change_hymn_dialog);
        rg1 = (RadioGroup) credDialog.findViewById(R.id.rg1);
        rg2 = (RadioGroup) credDialog.findViewById(R.id.rg2);
        RadioButton catholic = (RadioButton) credDialog.findViewById(R.id.rbCatholic);
        RadioButton methodist = (RadioButton) credDialog.findViewById(R.id.rbMethodist);
        RadioButton presby = (RadioButton) credDialog.findViewById(R.id.rbPresby);
        RadioButton batist = (RadioButton) credDialog.findViewById(R.id.rbBaptist);
        RadioButton rbCan = (RadioButton) credDialog.findViewById(R.id.rbCan);
        RadioButton rbPresbyGa = (RadioButton) credDialog.findViewById(R.id.rbPresbyGa);

        // The button is preselected before any listener is attached to these freshly inflated
        // groups. So this neither clears the other group nor touches addHymnType. A code matching
        // none of the six leaves every button unchecked.
        if (hymnType.contentEquals("C")) {
            catholic.setChecked(true);
        } else if (hymnType.contentEquals("M")) {
            methodist.setChecked(true);
        } else if (hymnType.contentEquals("P")) {
            presby.setChecked(true);
        } else if (hymnType.contentEquals("B")) {
            batist.setChecked(true);
        } else if (hymnType.contentEquals("CAN")) {
            rbCan.setChecked(true);
        } else if (hymnType.contentEquals("PGA")) {
            rbPresbyGa.setChecked(true);
        }

        RelativeLayout rlOk = (RelativeLayout) credDialog.findViewById(R.id.rlOk);
        RippleView rpOk = (RippleView) credDialog.findViewById(R.id.rpOk);
        RelativeLayout rlCancel = (RelativeLayout) credDialog.findViewById(R.id.rlCancel);
        RippleView rpCancel = (RippleView) credDialog.findViewById(R.id.rpCancel);

        // Attached only after the preselection above, so the handlers run only on the user's own
        // picks.
        rg1.setOnCheckedChangeListener(listener1);
        rg2.setOnCheckedChangeListener(listener2);

        rlOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The click only installs the completion listener, and the save runs when the
                // ripple finishes. Every dialog button in this class uses the same two-step
                // pattern.
                rpOk.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Example: "M" was saved when the screen opened and the user picks "B", so
                        // changedHym becomes true. If the user then reopens the dialog and picks
                        // "M" again, it goes back to false, because originalHymn is not updated
                        // after a save.
                        if (!hymnType.contentEquals(originalHymn)) {
                            changedHym = true;
                        } else {
                            changedHym = false;
                        }
                        // Both keys are written on each OK, even when nothing changed.
                        functions.setPref(StaticVariables.HYMNTYPE, hymnType);
                        functions.setPref(StaticVariables.IMAGETYPE, imageType);
                        credDialog.dismiss();
                        // Goes through onBackPressed so that the result is set and the screen
                        // closes straight after the save.
                        onBackPressed();
                    }
                });
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Cancel only dismisses, and nothing is saved. Any unsaved pick left in
                        // hymnType is replaced by the stored one the next time changeHymn opens.
                        credDialog.dismiss();
                    }
                });
            }
        });

        credDialog.show();
    }

    private void updateHymn() {
        final Dialog credDialog = new Dialog(Settings.this);
        credDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credDialog.setContentView(R.layout.update_dialog);

        RelativeLayout rlOk = (RelativeLayout) credDialog.findViewById(R.id.rlOk);
        RippleView rpOk = (RippleView) credDialog.findViewById(R.id.rpOk);
        RelativeLayout rlCancel = (RelativeLayout) credDialog.findViewById(R.id.rlCancel);
        RippleView rpCancel = (RippleView) credDialog.findViewById(R.id.rpCancel);
        final CheckBox cbCatholic = (CheckBox) credDialog.findViewById(R.id.cbCatholic);
        final CheckBox cbMethodist = (CheckBox) credDialog.findViewById(R.id.cbMethodist);
        final CheckBox cbCan = (CheckBox) credDialog.findViewById(R.id.cbCan);
        final CheckBox cbBaptist = (CheckBox) credDialog.findViewById(R.id.cbBaptist);
        final CheckBox cbPresby = (CheckBox) credDialog.findViewById(R.id.cbPresby);
        final CheckBox cbPresbyGa = (CheckBox) credDialog.findViewById(R.id.cbPresbyGa);

        rlOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rpOk.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Both are reset on each OK, so a second run starts from the first queued
                        // book and does not continue an earlier queue.
                        updateCounter = 0;
                        selectUpdate = new ArrayList<>();
                        // Entries are added in the order these checks run (C, M, CAN, B, P, PGA),
                        // and sendUpdate sends them in that order. The title is shown in the
                        // progress dialog, the name in the failure alert, and the denomination is
                        // sent and forms the change id key.
                        if (cbCatholic.isChecked()) {
                            GettersAndSetters Details = new GettersAndSetters();
                            Details.setDenomination("C");
                            Details.setTitle("Updating CHB ...");
                            Details.setName("CHB");
                            selectUpdate.add(Details);
                        }
                        if (cbMethodist.isChecked()) {
                            GettersAndSetters Details = new GettersAndSetters();
                            Details.setDenomination("M");
                            Details.setTitle("Udating MHB ...");
                            Details.setName("MHB");
                            selectUpdate.add(Details);
                        }
                        if (cbCan.isChecked()) {
                            GettersAndSetters Details = new GettersAndSetters();
                            Details.setDenomination("CAN");
                            Details.setTitle("Updating CAN ...");
                            Details.setName("CAN");
                            selectUpdate.add(Details);
                        }
                        if (cbBaptist.isChecked()) {
                            GettersAndSetters Details = new GettersAndSetters();
                            Details.setDenomination("B");
                            Details.setTitle("Updating Bptist hymn...");
                            Details.setName("Baptist Hymn");
                            selectUpdate.add(Details);
                        }
                        if (cbPresby.isChecked()) {
                            GettersAndSetters Details = new GettersAndSetters();
                            Details.setDenomination("P");
                            Details.setTitle("Updating PHB Twi");
                            Details.setName("PHB Twi");
                            selectUpdate.add(Details);
                        }
                        if (cbPresbyGa.isChecked()) {
                            GettersAndSetters Details = new GettersAndSetters();
                            Details.setDenomination("PGA");
                            Details.setTitle("Updating PHB Ga");
                            Details.setName("PHB Ga");
                            selectUpdate.add(Details);
                        }
                        // With no box ticked, the dialog stays open after the message so the user
                        // can tick one.
                        if (selectUpdate.size() > 0) {
                            credDialog.dismiss();
                            sendUpdate();
                        } else {
                            functions.showMessage("Select at least one hymn");
                        }
                    }
                });
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        credDialog.dismiss();
                    }
                });
            }
        });

        credDialog.show();
    }

    private void addHymn() {
        // Cleared and not preselected, so OK shows a message until the user checks a button in
        // this dialog.
        addHymnType = "";
        final Dialog credDialog = new Dialog(Settings.this);
        credDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credDialog.setContentView(R.layout.add_hymn_dialog);
        rg1 = (RadioGroup) credDialog.findViewById(R.id.rg1);
        rg2 = (RadioGroup) credDialog.findViewById(R.id.rg2);

        RelativeLayout rlOk = (RelativeLayout) credDialog.findViewById(R.id.rlOk);
        RippleView rpOk = (RippleView) credDialog.findViewById(R.id.rpOk);
        RelativeLayout rlCancel = (RelativeLayout) credDialog.findViewById(R.id.rlCancel);
        RippleView rpCancel = (RippleView) credDialog.findViewById(R.id.rpCancel);

        // These are the same listeners changeHymn uses, so a pick here also overwrites hymnType
        // and imageType without saving them. changeHymn reloads both from preferences for that
        // reason.
        rg1.setOnCheckedChangeListener(listener1);
        rg2.setOnCheckedChangeListener(listener2);

        rlOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rpOk.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    // If a person click ok a person will directly go
                    // to the add hymn page
                    @Override
                    public void onComplete(RippleView rippleView) {
                        if (addHymnType.contentEquals("")) {
                            functions.showMessage("Select hymn to add");
                        } else {
                            Intent it = new Intent(Settings.this, AddHymn.class);
                            // AddHymn receives the book code under the key "selectType", the same
                            // key the advanced search uses for its scope.
                            it.putExtra("selectType", addHymnType);
                            startActivity(it);
                            credDialog.dismiss();
                        }
                    }
                });
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // if a person click cancel the dailog will be dismiss
                rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        credDialog.dismiss();
                    }
                });
            }
        });

        credDialog.show();
    }

    private void showAdvance() {
        // Cleared on each opening so an earlier scope cannot carry over. OK then requires a new
        // pick.
        selectType = "";
        final Dialog credDialog = new Dialog(Settings.this);
        credDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credDialog.setContentView(R.layout.advance_serach_dialog);
        rgA1 = (RadioGroup) credDialog.findViewById(R.id.rgA1);
        rgA2 = (RadioGroup) credDialog.findViewById(R.id.rgA2);
        final EditText etAdvanceSearch = (EditText) credDialog.findViewById(R.id.etAdvanceSearch);

        RelativeLayout rlOk = (RelativeLayout) credDialog.findViewById(R.id.rlOk);
        RippleView rpOk = (RippleView) credDialog.findViewById(R.id.rpOk);
        RelativeLayout rlCancel = (RelativeLayout) credDialog.findViewById(R.id.rlCancel);
        RippleView rpCancel = (RippleView) credDialog.findViewById(R.id.rpCancel);

        rgA1.setOnCheckedChangeListener(listenerA1);
        rgA2.setOnCheckedChangeListener(listenerA2);

        rlOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rpOk.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // The text is trimmed, so whitespace-only input counts as empty. The scope
                        // is checked first, so with neither filled in only the scope message is
                        // shown.
                        String advanceLyricsString = etAdvanceSearch.getText().toString().trim();
                        if (selectType.contentEquals("")) {
                            functions.showMessage("Please Select The search Limit");
                        } else if (advanceLyricsString.contentEquals("")) {
                            functions.showMessage("Please provide your search lyrics");
                        } else {
                            Intent it = new Intent(Settings.this, AdvanceSearch.class);
                            it.putExtra("advanceLyricsString", advanceLyricsString);
                            // The scope is a book code or "All", as set by listenerA1 or
                            // listenerA2.
                            it.putExtra("selectType", selectType);
                            startActivity(it);
                            credDialog.dismiss();
                        }

                    }
                });
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        credDialog.dismiss();
                    }
                });
            }
        });

        credDialog.show();
    }

    // Clears the other radio group without firing its listener
    private void handle2() {
        rg2.setOnCheckedChangeListener(null);
        rg2.clearCheck();
        rg2.setOnCheckedChangeListener(listener2);

    }

    /**
     * Counterpart of handle2 for rg1, called from listener2. The listener is detached around
     * clearCheck so that clearing does not re-run listener1 and reset the fields just set.
     */
    private void handle1() {
        rg1.setOnCheckedChangeListener(null);
        rg1.clearCheck();
        rg1.setOnCheckedChangeListener(listener1);

    }

    /**
     * Clears rgA2 for listenerA1 in the same detach, clear and reattach way, so the scope just
     * chosen is not overwritten.
     */
    private void handleA2() {
        rgA2.setOnCheckedChangeListener(null);
        rgA2.clearCheck();
        rgA2.setOnCheckedChangeListener(listenerA2);

    }

    /**
     * Clears rgA1 for listenerA2, so the B, CAN and P choices stand alone.
     */
    private void handleA1() {
        rgA1.setOnCheckedChangeListener(null);
        rgA1.clearCheck();
        rgA1.setOnCheckedChangeListener(listenerA1);

    }

    @Override
    public void onClick(View v) {
        // Each row defers its action to its ripple's completion. The switch has no ripple and acts
        // at once.
        switch (v.getId()) {
            case R.id.llChangeHymn:
                rpChangeHymn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        changeHymn();
                    }
                });
                break;
            case R.id.llCreeds:
                rpCreeds.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        selectCreed();
                    }
                });
                break;

            case R.id.llCanticles:
                rpCanticles.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        startActivity(new Intent(Settings.this, Canticles.class));
                    }
                });
                break;
            case R.id.llLocalSongs:
                rpLocalSongs.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        startActivity(new Intent(Settings.this, LocalSongs.class));
                    }
                });
                break;
            case R.id.llAdvanceSearch:
                rpAdvanceSearch.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        showAdvance();
                    }
                });
                break;
            case R.id.llBookmark:
                rpBookmark.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        startActivity(new Intent(Settings.this, Bookmarks.class));
                    }
                });
                break;
            case R.id.llAddHymn:
                rpAddHymn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        addHymn();
                    }
                });
                break;
            case R.id.llServices:
                rpServices.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent it = new Intent(Settings.this, SelectService.class);
                        it.putExtra("from", "settings");
                        startActivity(it);
                    }
                });
                break;
            case R.id.llFont:
                rpFont.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        changeFont();
                    }
                });
                break;
            case R.id.llFacebook:
                rpFacebook.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Opens a fixed web page through ACTION_VIEW, in whatever app the system
                        // picks to handle it.
                        String url = "https://www.facebook.com/examplepage/";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                break;
            case R.id.llUpdate:
                rpUpdate.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        updateHymn();
                    }
                });
                break;
            case R.id.switch_compat:
                // A CompoundButton toggles before its click listener runs, so isChecked() already
                // gives the new state that is stored.
                functions.setPref(StaticVariables.NOTIFICATION, switch_compat.isChecked());
                break;
        }

    }

    private void selectCreed() {
        final Dialog credDialog = new Dialog(Settings.this);
        credDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credDialog.setContentView(R.layout.select_creed_dialog);

        RadioButton rbApostle = (RadioButton) credDialog.findViewById(R.id.rbApostle);
        RadioButton rbNicene = (RadioButton) credDialog.findViewById(R.id.rbNicene);
        RadioButton rbTwi = (RadioButton) credDialog.findViewById(R.id.rbTwi);

        RadioGroup rgCreed = (RadioGroup) credDialog.findViewById(R.id.rgCreed);

        RelativeLayout rlOk = (RelativeLayout) credDialog.findViewById(R.id.rlOk);
        RippleView rpOk = (RippleView) credDialog.findViewById(R.id.rpOk);
        RelativeLayout rlCancel = (RelativeLayout) credDialog.findViewById(R.id.rlCancel);
        RippleView rpCancel = (RippleView) credDialog.findViewById(R.id.rpCancel);

        // creeedType comes from preferences in onCreate or from a later pick in this screen. A
        // value matching none of the three leaves every button unchecked.
        if (creeedType.contentEquals("The Apostles Creed")) {
            rbApostle.setChecked(true);
        } else if (creeedType.contentEquals("The Nicene Creed")) {
            rbNicene.setChecked(true);
        } else if (creeedType.contentEquals("The Apostles Creed twi")) {
            rbTwi.setChecked(true);
        }

        // Attached after the preselection, so only user picks change creeedType.
        rgCreed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbApostle:
                        creeedType = "The Apostles Creed";
                        break;
                    case R.id.rbNicene:
                        creeedType = "The Nicene Creed";
                        break;
                    case R.id.rbTwi:
                        creeedType = "The Apostles Creed twi";
                        break;
                    default:
                        break;
                }
            }
        });

        rlOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rpOk.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // creeedType is empty only when nothing is saved and nothing was picked.
                        // Otherwise the shown or picked creed is saved and passed to Creeds under
                        // "creed".
                        if (!creeedType.contentEquals("")) {
                            credDialog.dismiss();
                            functions.setPref(StaticVariables.CREEDTYPE, creeedType);
                            Intent it = new Intent(Settings.this, Creeds.class);
                            it.putExtra("creed", creeedType);
                            startActivity(it);
                        } else {
                            functions.showMessage("Select creed");
                        }
                    }
                });
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        credDialog.dismiss();
                    }
                });
            }
        });

        credDialog.show();

    }

    private void changeFont() {
        // Read again from preferences on each opening, so a pick closed with Cancel does not carry
        // over. SMALL is used when nothing is saved.
        fontSize = functions.getPref(StaticVariables.FONTSIZE, StaticVariables.SMALL);
        final Dialog credDialog = new Dialog(Settings.this);
        credDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credDialog.setContentView(R.layout.font_dialog);

        final RadioButton rbSmall = (RadioButton) credDialog.findViewById(R.id.rbSmall);
        final RadioButton rbMedium = (RadioButton) credDialog.findViewById(R.id.rbMedium);
        final RadioButton rbLarge = (RadioButton) credDialog.findViewById(R.id.rbLarge);

        RadioGroup rgFont = (RadioGroup) credDialog.findViewById(R.id.rgFont);

        RelativeLayout rlOk = (RelativeLayout) credDialog.findViewById(R.id.rlOk);
        RippleView rpOk = (RippleView) credDialog.findViewById(R.id.rpOk);
        RelativeLayout rlCancel = (RelativeLayout) credDialog.findViewById(R.id.rlCancel);
        RippleView rpCancel = (RippleView) credDialog.findViewById(R.id.rpCancel);
        // A saved size matching none of the three leaves every button unchecked. OK then saves
        // that same value back unchanged.
        if (fontSize == StaticVariables.SMALL) {
            rbSmall.setChecked(true);
        } else if (fontSize == StaticVariables.MEDIUM) {
            rbMedium.setChecked(true);
        } else if (fontSize == StaticVariables.LARGE) {
            rbLarge.setChecked(true);
        }

        rgFont.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbSmall:
                        fontSize = StaticVariables.SMALL;
                        break;
                    case R.id.rbMedium:
                        fontSize = StaticVariables.MEDIUM;
                        break;
                    case R.id.rbLarge:
                        fontSize = StaticVariables.LARGE;
                        break;
                    default:
                        break;
                }
            }
        });

        rlOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rpOk.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Only OK saves. Cancel leaves the stored size as it was.
                        functions.setPref(StaticVariables.FONTSIZE, fontSize);
                        credDialog.dismiss();
                    }
                });
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rpCancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        credDialog.dismiss();
                    }
                });
            }
        });

        credDialog.show();

    }

    @Override
    public void onBackPressed() {
        // setResult runs before super.onBackPressed so the result is in place when the activity
        // finishes.
        if (changedHym) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    private void sendUpdate() {
        // One step of the update chain, which ends when updateCounter reaches the queue size.
        // Example with two books queued: index 0 is sent and succeeds, so the counter becomes 1;
        // index 1 is sent and succeeds, so it becomes 2; 2 is not less than 2, so nothing more is
        // sent.
        if (updateCounter < selectUpdate.size()) {
            JsonObject json = new JsonObject();
            json.addProperty(StaticVariables.TYPE, "updateHymnBook");
            json.addProperty(StaticVariables.DENOMINATION, selectUpdate.get(updateCounter).denomination);
            json.addProperty(StaticVariables.USER_ID, functions.getPref(StaticVariables.USER_ID, ""));
            // Each book keeps its own change id under CHANGEID followed by its code, with "0" if
            // none is stored. A successful reply stores the new id under the same key, and the
            // next run sends it.
            json.addProperty(StaticVariables.CHANGEID, functions.getPref(StaticVariables.CHANGEID + selectUpdate.get(updateCounter).denomination, "0"));
            json.addProperty(StaticVariables.VERSION, StaticVariables.APPVERSIONNUMBER);
            // Only one task is started here. The next request starts from onPostExecute or from
            // the Retry and Skip buttons, so requests never overlap.
            new UpdateHymn().execute(json.toString());
        }
    }

    /**
     * Sends one queued book's update request and reports the outcome. It reads the shared
     * selectUpdate and updateCounter and does not change the counter itself.
     */
    class UpdateHymn extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        /**
         * -1 means no reply was parsed. Otherwise it holds the server's RESPONSE value.
         */
        int respone;
        String message;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UserFunctions func = new UserFunctions(Settings.this);
            // The progress dialog shows the title of the queue entry being sent.
            pDialog = func.prepareDialog(selectUpdate.get(updateCounter).title, false);
            pDialog.show();
            // Reset for each task, so a failed call is never judged by an earlier task's result.
            respone = -1;
            message = "";
        }

        @Override
        protected String doInBackground(String... args) {
            // The request carries a single string property, named by StaticVariables.REQUEST,
            // holding the JSON built in sendUpdate.
            SoapObject request = new SoapObject("http://beans.service.example/", "contactServer");
            PropertyInfo pro = new PropertyInfo();
            PropertyInfo propInfo = new PropertyInfo();
            propInfo.setName(StaticVariables.REQUEST);
            propInfo.setValue(args[0]);
            propInfo.setType(String.class);
            request.addProperty(propInfo);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(StaticVariables.URL);
            try {
                ht.call("http://beans.service.example/ChbWS/contactServer", envelope);
                // The first property of the reply body is read as JSON text holding the response
                // code, the message and, on success, the new change id.
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                System.out.println("********** " + (resultsRequestSOAP.getProperty(0)));
                try {
                    JSONObject json = new JSONObject(resultsRequestSOAP.getProperty(0).toString());
                    respone = json.getInt(StaticVariables.RESPONSE);
                    message = json.getString(StaticVariables.MESSAGE);
                    // The new change id is saved only when the response is 1, under the same
                    // per-book key that sendUpdate read.
                    if (respone == 1) {
                        functions.setPref(StaticVariables.CHANGEID + selectUpdate.get(updateCounter).denomination, json.getString(StaticVariables.CHANGEID));
                    }
                } catch (JSONException e) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // The task carries its result in respone rather than in the return value.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog *
         */
        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();

            // Any value other than -1, 0 or 1 matches no case, so no message is shown and the
            // chain stops.
            switch (respone) {
                case -1:
                case 0:
                    final AlertDialog dd = new AlertDialog.Builder(Settings.this).create();
                    dd.setMessage("Unable to Update " + selectUpdate.get(updateCounter).name);
                    // Retry sends the same entry again because the counter is unchanged. Skip
                    // moves to the next entry. Cancel does nothing, so the entries left are not
                    // sent.
                    dd.setButton(DialogInterface.BUTTON_NEUTRAL, "Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendUpdate();
                        }
                    });
                    dd.setButton(DialogInterface.BUTTON_NEGATIVE, "Skip", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateCounter++;
                            sendUpdate();
                        }
                    });
                    dd.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dd.show();

                    break;
                case 1:
                    // The denomination code is joined directly to the text. The counter then moves
                    // on and sendUpdate starts the next book, or stops after the last.
                    functions.showMessage(selectUpdate.get(updateCounter).denomination + "Updated successfully");
                    updateCounter++;
                    sendUpdate();
                    break;
            }

        }
    }

}
