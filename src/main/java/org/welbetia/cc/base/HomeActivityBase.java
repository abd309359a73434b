/*
 * Runs the home screen of a screen colour overlay: five seek bars (red, green, blue, brightness,
 * contrast), a drawer with a default profile and a list of timed schedules, language spinners, and
 * a toolbar switch that turns the overlay on or off. Seek bar changes are read into the pending
 * schedule, drawn on the colour graph and pushed to the overlay service through applyOverlayState,
 * and are saved when the user lets go of a bar. refreshScheduleState is the central step: it picks
 * the pending profile from Prefs and the cached schedule list, updates indicators and title, and
 * registers or cancels schedule alarms. State shared across callbacks is the pending schedule, the
 * schedule being edited (getSchedule/setSchedule), the cached schedule list and the touched flag.
 * onCreate must set the content view before any view getter runs, and getActivatorSwitch works
 * only after onCreateOptionsMenu has called setupActivatorMenu.
 */
package org.welbetia.cc.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import org.welbetia.cc.adapter.LanguageAdapter;
import org.welbetia.cc.adapter.ScheduleListAdapter;
import org.welbetia.cc.config.Languages;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.config.ProfileAction;
import org.welbetia.cc.config.ProfileType;
import org.welbetia.cc.config.RefreshMode;
import org.welbetia.cc.config.ServiceAction;
import org.welbetia.cc.config.Status;
import org.welbetia.cc.listeners.SettingListener;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.DefaultDialogButton;
import org.welbetia.cc.model.DialogButton;
import org.welbetia.cc.model.DialogButton.ClickListener;
import org.welbetia.cc.model.Result;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.model.TimeOfDay;
import org.welbetia.cc.support.Dialogs;
import org.welbetia.cc.support.DeviceUtils;
import org.welbetia.cc.support.LocaleHelper;
import org.welbetia.cc.support.Logger;
import org.welbetia.cc.support.ScheduleUtils;
import org.welbetia.cc.support.StringUtils;
import org.welbetia.cc.payments.PaymentHandler;
import org.welbetia.cc.views.ColorGraph;
import org.welbetia.cc.views.HomeActivity;
import org.welbetia.cc.views.PresentsPickerActivity;

import osg.halfcycle.cC.R;

/**
 * The activity is itself the listener for every widget it binds, so each callback receives events
 * from several views and tells them apart by the source view's id.
 */
public class HomeActivityBase extends OverlayPermissionActivity
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, SettingListener {

    /**
     * Each view field starts null and is filled on first use by its getter, which looks it up with
     * findViewById and keeps the result.
     */
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;

    private View defaultItem;
    private View scheduledProfileCreate;
    private ScheduleListAdapter scheduleAdapter;
    /**
     * Cached schedule list from the activity helper; it is loaded on first use and replaced only
     * when getSchedules is asked for FORCED_REFRESH, so writes to the store are not seen here
     * until then.
     */
    private List<ScheduleItem> schedules;
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private CheckBox translucentEffectCheckBox;
    private ListView scheduledList;
    private Button presentsButton;
    private Button schedulerButton;
    private Button newScheduleButton;
    private Button buyButton;
    private Button aboutButton;
    private ColorGraph colorGraph;
    private Spinner languageSelectorPhone;
    private Spinner languageSelectorTablet;
    private LanguageAdapter languageAdapter;
    /**
     * Lives in the toolbar menu's action view rather than in the content layout, so it is assigned
     * only by setupActivatorMenu.
     */
    private SwitchCompat activatorSwitch;
    private SwitchCompat scheduleActivation;
    private View countdownItem;
    private View restrictLayout;

    /**
     * Set true when a finger lifts from a language spinner and cleared once a language change is
     * confirmed; it lets onItemSelected ignore selections made in code, such as setSelection in
     * loadAboutAndLanguage.
     */
    private boolean touched = false;

    /**
     * handleIntentAction compares the launch intent's action with these names, so an intent whose
     * action is "CREATE" opens the new-schedule flow and one whose action is "ACTIVATE" toggles
     * the overlay.
     */
    public enum LaunchAction {
        CREATE, ACTIVATE
    }

    /**
     * Intents without an action do nothing. Overlay permission is checked first, so neither action
     * runs until drawing over other apps is allowed. ACTIVATE flips the overlay based on the
     * running flag and then finishes the activity, so that launch only toggles the overlay and
     * does not leave the home screen open.
     */
    private void handleIntentAction() {
        if (getIntent() == null || getIntent().getAction() == null) return;
        if (!DeviceUtils.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        if (getIntent().getAction().equals(LaunchAction.CREATE.name())) {
            setSchedule(null);
            showStartTimePicker(ProfileAction.NEW_PROFILE);
        } else if (getIntent().getAction().equals(LaunchAction.ACTIVATE.name())) {
            if (Prefs.isServiceActivity(getApplicationContext())) {
                Prefs.setAppActive(getApplicationContext(), false);
                this.getApplicationBase().stopOverlay();
            } else {
                Prefs.setAppActive(getApplicationContext(), true);
                ScheduleItem schedule = Prefs.loadProfile(getApplicationContext());
                this.getApplicationBase().startOverlay(schedule);
            }
            finish();
        }
    }

    /**
     * The drawer toggle connects the toolbar's navigation button to the drawer; syncState after
     * registering it makes the icon match the drawer's current open or closed state.
     */
    private void setUpToolbar() {
        setSupportActionBar(this.getToolbar());
        this.getToolbar().setTitleTextAppearance(this, R.style.TitleBarTextStyle);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, getDrawerLayout(), getToolbar(), R.string.navi_open, R.string.navi_close);
        getDrawerLayout().addDrawerListener(toggle);

        toggle.syncState();

        // The translucent checkbox's click is bound here, while all other click listeners are
        // bound in bindListeners.
        this.getTranslucentEffectCheckBox().setOnClickListener(this);
    }

    /**
     * Runs before bindListeners, so refreshScheduleState here is what first loads the schedule
     * cache through getSchedules and chooses the initial pending profile.
     */
    private void initSwitchStates() {
        // Update GUI to known default state
        this.getTranslucentEffectCheckBox()
                .setChecked(Prefs.isTranslucentEffect(getApplicationContext()));
        this.getScheduleActivation()
                .setChecked(Prefs.isScheduleActivity(getApplicationContext()));
        refreshScheduleState();
        this.getCountdownItem().setVisibility(View.GONE);
    }

    /**
     * Both spinners share one LanguageAdapter, so a position means the same language in either. On
     * a layout without the tablet spinner, getLanguageSelectorTablet returns the phone spinner,
     * which then gets the adapter and listeners twice.
     */
    private void bindListeners() {

        this.getPresentsButton().setOnClickListener(this);
        this.getDefaultItem().setOnClickListener(this);
        this.getScheduledProfileCreate().setOnClickListener(this);
        this.getScheduleAdapter().setItems(this.getSchedules(RefreshMode.DEFAULT));

        this.getScheduledList().setAdapter(this.getScheduleAdapter());
        this.getScheduleAdapter().setController(this);

        this.getLanguageSelectorPhone().setAdapter(getLanguageAdapter());
        this.getLanguageSelectorTablet().setAdapter(getLanguageAdapter());
        this.getLanguageSelectorPhone().setOnItemSelectedListener(this);
        this.getLanguageSelectorTablet().setOnItemSelectedListener(this);
        this.getLanguageSelectorPhone().setOnTouchListener(this);
        this.getLanguageSelectorTablet().setOnTouchListener(this);
        this.getScheduledList().setOnItemClickListener(this);

        this.getScheduleActivation().setOnClickListener(this);

        getRedSeekBar().setOnSeekBarChangeListener(this);
        getGreenSeekBar().setOnSeekBarChangeListener(this);
        getBlueSeekBar().setOnSeekBarChangeListener(this);

        getBrightnessSeekBar().setOnSeekBarChangeListener(this);
        getContrastSeekBar().setOnSeekBarChangeListener(this);
        getSchedulerButton().setOnClickListener(this);
        getCountdownItem().setOnClickListener(this);
        getNewScheduleButton().setOnClickListener(this);
        getAboutButton().setOnClickListener(this);
        getBuyButton().setOnClickListener(this);

        // The buy button stays visible only while no licence is recorded in Prefs.
        boolean isLicensed = Prefs.isLicensed(getApplicationContext());
        getBuyButton().setVisibility(isLicensed ? View.GONE : View.VISIBLE);
    }

    /**
     * Only two profile modes are persisted: the system default goes to Prefs, a scheduled item
     * goes through the activity helper with a snackbar for success or failure. After a successful
     * update the cache is reloaded so the list shows the stored values.
     */
    private void saveCurrentProfile() {
        if (getPendingSchedule().getMode() == ProfileType.SYSTEM_DEFAULT) {
            Prefs.saveProfile(this, getPendingSchedule());
        }
        if (this.getPendingSchedule().getMode() == ProfileType.SCHEDULED_ITEM) {
            boolean saved = this.getActivityHelper().updateSchedule(this.getPendingSchedule());
            if (saved) {
                String message = String.format(
                        "%s was updated", this.getPendingSchedule().getTitle());
                Dialogs.showSnackbar(getDrawerLayout(), message, Gravity.BOTTOM, Status.SUCCESS);
                this.getSchedules(RefreshMode.FORCED_REFRESH);
            } else {
                String message = String.format(
                        "updating %s, failed", this.getPendingSchedule().getTitle());
                Dialogs.showSnackbar(getDrawerLayout(), message, Gravity.BOTTOM, Status.ERROR);
            }
        }
    }

    /**
     * Scheduling counts as off (default mode) when the schedule activation pref is false. The loop
     * enables only the schedules for which ScheduleUtils.conflictsWithNow holds, and only outside
     * default mode; the last such schedule becomes pending. Example with scheduling on and two
     * schedules where only the second one matches now: the second is enabled and becomes pending.
     * If neither matches, a fresh SCHEDULED_ITEM default becomes pending and the restrict layout
     * offers a new schedule. With no schedules at all, scheduling is switched off in both switch
     * and Prefs, and the stored default profile is used.
     */
    private void refreshScheduleState() {
        boolean isDefaultMode = !Prefs.isScheduleActivity(this);
        List<ScheduleItem> schedules = this.getSchedules(RefreshMode.DEFAULT);
        ScheduleItem pending = null;
        this.showDefaultIndicator(isDefaultMode);
        if (isDefaultMode) {
            pending = Prefs.loadProfile(this);
        }
        for (ScheduleItem item : schedules) {
            if (ScheduleUtils.conflictsWithNow(item) && !isDefaultMode) {
                item.setEnabled(true);
                pending = item;
            } else {
                item.setEnabled(false);
            }
        }
        if (pending == null && schedules.size() > 0) {
            pending = ScheduleItem.createDefault(ProfileType.SCHEDULED_ITEM);
            this.getRestrictLayout().setVisibility(View.VISIBLE);
        } else if (pending == null && schedules.isEmpty()) {
            pending = Prefs.loadProfile(this);
            isDefaultMode = true;
            this.showDefaultIndicator(isDefaultMode);
            this.getScheduleActivation().setChecked(false);
            Prefs.setScheduleActivity(getApplicationContext(), false);
            this.getRestrictLayout().setVisibility(View.GONE);
        } else {
            this.getRestrictLayout().setVisibility(View.GONE);
        }
        // The countdown item is hidden in default mode but never shown here; only onItemClick
        // makes it visible.
        if (isDefaultMode) this.getCountdownItem().setVisibility(View.GONE);
        if (schedules.size() > 0) {
            this.getScheduleActivation().setVisibility(View.VISIBLE);
        } else {
            this.getScheduleActivation().setVisibility(View.GONE);
        }
        // Applying the profile sets each seek bar, and a changed value calls onProgressChanged
        // with fromUser false, which also updates the graph and the overlay.
        this.setPendingSchedule(pending);
        this.applyCurrentProfile();

        this.getScheduleAdapter().setItems(schedules);
        this.getScheduleAdapter().notifyDataSetChanged();

        String label = Languages.formatString(this,
                this.getPendingSchedule().getTitle(), R.string.action_schedule);
        this.setTitle(label);
        // Alarms are synced after the pending profile is set, so every refresh also registers or
        // cancels the schedule alarms.
        this.syncSchedulesToStore();
        this.updateScheduleLabel();
    }

    /**
     * updateColorGraph ends by calling applyOverlayState with UPDATE, so applying a profile also
     * updates a running overlay.
     */
    private void applyCurrentProfile() {
        this.applyColorSettings(this.getPendingSchedule().getColorAdjustment());
        this.updateColorGraph(this.getPendingSchedule());
    }

    /**
     * If the app is enabled and the overlay is not yet running, starting it is tried. If it is
     * enabled and running, only UPDATE-type actions update it. Every other case stops the overlay
     * service, including a disabled app.
     */
    private void applyOverlayState(ServiceAction action, ScheduleItem schedule) {
        boolean isEnabledInApp = Prefs.isAppActive(this);
        boolean isActivated = Prefs.isServiceActivity(getApplicationContext());
        Logger.logDebug("ColorCalibrator", "setUpdateOverlayService " + action.name() + " isOverlayActive " + isActivated);
        // Both flags come from Prefs, not from the service. With the app enabled and the running
        // flag false, a start is tried whatever the action is.
        if (isEnabledInApp && !isActivated) {
            this.tryStartOverlay(schedule);
        } else if (isEnabledInApp && action.isUpdate()) {
            this.updateOverlay(schedule);
        } else {
            stopOverlayService();
        }
    }

    /**
     * Unlicensed users who already have at least one schedule are sent to the payment screen when
     * creating another; a successful payment result makes onActivityResult reopen this picker.
     * Editing is never gated. Choosing a start time chains straight into the end-time picker, and
     * cancel leaves every stored schedule unchanged.
     */
    private void showStartTimePicker(final ProfileAction action) {
        boolean isLicensed = Prefs.isLicensed(this);
        if (!isLicensed && action.isNew() && this.schedules.size() > 0) {
            Intent intent = new Intent(this, PaymentHandler.class);
            this.launchForResult(intent, Prefs.REQUEST_PAYMENT_SCHEDULE);
            return;
        }
        DialogButton startTime = new DialogButton(R.string.action_start_time, new ClickListener() {
            @Override
            public void onClick(View view, Result result) {
                TimeOfDay time = new TimeOfDay(result.getValue());
                // A new profile fills the edit schedule with the next id, SCHEDULED_ITEM mode, a
                // generated title and a copy of the start time. An edit first makes the pending
                // schedule the one being edited.
                if (action.isNew()) {
                    int id = getActivityHelper().nextId();
                    getSchedule().setId(id);
                    getSchedule().setMode(ProfileType.SCHEDULED_ITEM);
                    getSchedule().setTitle(getActivityHelper().nextProfileTitle());
                    getSchedule().setStartTime(new TimeOfDay(time));
                } else {
                    HomeActivityBase.this.setSchedule(HomeActivityBase.this.getPendingSchedule());
                    getSchedule().setStartTime(time);
                }
                showEndTimePicker(action);
            }
        });
        DialogButton cancelButton = new DialogButton(R.string.action_cancel, new ClickListener() {
            @Override
            public void onClick(View view, Result result) {
            }
        });
        Dialogs.showTimePicker(this, 0, startTime, cancelButton);
    }

    /**
     * Asks whether to replace the listed overlapping schedules with the given one. The message has
     * one line per overlap in the form "title, HH:mm - HH:mm", where the title is used as a format
     * string filled with the action_schedule text.
     */
    private void showOverlapDialog(final ScheduleItem schedule, final List<ScheduleItem> overlaps,
                                   final ProfileAction action) {
        DialogButton override = new DialogButton(R.string.action_override, new ClickListener() {
            @Override
            public void onClick(View view, Result result) {
                // Overlapping schedules are deleted and their alarms cancelled before a new one is
                // inserted or an edited one updated. This way no two stored schedules cover the
                // same time.
                getActivityHelper().deleteAll(overlaps);
                DeviceUtils.cancelAll(getApplicationContext(), overlaps);
                if (action.isNew()) {
                    int id = getActivityHelper().insertSchedule(schedule);
                    schedule.setId(id);
                } else {
                    getActivityHelper().updateSchedule(schedule);
                }
                // The list is reloaded from the store before refreshing. Setting the edited
                // schedule as pending afterwards overrides the profile refreshScheduleState
                // picked, even when its times do not cover now.
                getScheduleAdapter().setItems(getSchedules(RefreshMode.FORCED_REFRESH));
                refreshScheduleState();
                setPendingSchedule(getSchedule());
                updateScheduleLabel();
                applyCurrentProfile();
                String label = Languages.formatString(HomeActivityBase.this,
                        getSchedule().getTitle(), R.string.action_schedule);
                setTitle(label);
                HomeActivityBase.this.getRestrictLayout().setVisibility(View.GONE);
                Dialogs.showSnackbar(getDrawerLayout(), getResources().getString(R.string.profile_saved),
                        Gravity.NO_GRAVITY, Status.SUCCESS);
            }
        });
        DialogButton cancel = new DialogButton(R.string.action_cancel, new ClickListener() {
            @Override
            public void onClick(View view, Result result) {
            }
        });
        StringBuilder builder = new StringBuilder();
        Iterator<ScheduleItem> itor = overlaps.iterator();
        while (itor.hasNext()) {
            ScheduleItem overlap = itor.next();
            String message = String.format("%s, %s - %s",
                    String.format(overlap.getTitle(), getString(R.string.action_schedule)),
                    overlap.getStartTime().toHHmmString(),
                    overlap.getEndTime().toHHmmString());

            builder.append(message);
            // A newline is added only between entries, so two overlaps give exactly two lines with
            // no trailing break.
            if (itor.hasNext()) builder.append("\n");
        }
        Dialogs.showProfileConflict(this, builder.toString(), R.string.profile_exists, override, cancel);
    }

    /**
     * Alarms for every cached schedule are registered only while the overlay is running and
     * scheduling is on; turning either off cancels all of them.
     */
    private void syncSchedulesToStore() {
        boolean isEnabled = Prefs.isScheduleActivity(this);
        boolean isOverlayActive = Prefs.isServiceActivity(this);
        List<ScheduleItem> schedules = this.getSchedules(RefreshMode.DEFAULT);

        if (isOverlayActive && isEnabled) {
            DeviceUtils.scheduleAll(this, schedules);
        } else {
            DeviceUtils.cancelAll(this, schedules);
        }
    }

    /**
     * A scheduled pending profile shows its window, for example the label text, two spaces, then
     * "08:00 - 12:00"; any other mode shows the create-schedule label.
     */
    private void updateScheduleLabel() {
        String label;
        if (this.getPendingSchedule().getMode().isScheduled()) {
            String start = this.getPendingSchedule().getStartTime().toHHmmString();
            String end = this.getPendingSchedule().getEndTime().toHHmmString();
            label = String.format("%s  %s - %s",
                    this.getResources().getString(R.string.label_scheduled),
                    start,
                    end);
        } else {
            label = String.format("%s",
                    this.getResources().getString(R.string.label_schedule_create));
        }
        this.getSchedulerButton().setText(label);
    }

    /**
     * setSelection here may fire onItemSelected, but touched is still false, so no restart prompt
     * appears.
     */
    private void loadAboutAndLanguage() {
        String label = StringUtils.formatArgs(DeviceUtils.getAppLabel(this), DeviceUtils.getVersionName(this));
        ((TextView) this.findViewById(R.id.about_text)).setText(label);

        String language = Prefs.getLanguage(this);
        int languageIndex = Languages.indexOf(language);

        this.getLanguageSelectorPhone().setSelection(languageIndex);
        this.getLanguageSelectorTablet().setSelection(languageIndex);
    }

    /**
     * The adapter is created on first use; bindListeners and refreshScheduleState both reach it
     * through this getter.
     */
    private ScheduleListAdapter getScheduleAdapter() {
        if (scheduleAdapter == null)
            scheduleAdapter = new ScheduleListAdapter();
        return scheduleAdapter;
    }

    /**
     * Finishing and starting a fresh HomeActivity makes attachBaseContext run again, so the newly
     * saved language takes effect.
     */
    private void restartWithLanguage() {
        finish();
        startActivity(new Intent(this.getApplication(), HomeActivity.class));
    }

    /**
     * Choosing an end time turns scheduling on in both the switch and Prefs before conflicts are
     * checked. Any overlap sends the decision to showOverlapDialog; otherwise the schedule is
     * inserted (new) or updated (edit) directly.
     */
    private void showEndTimePicker(final ProfileAction action) {
        DialogButton endTime = new DialogButton(R.string.action_end_time, new ClickListener() {
            @Override
            public void onClick(View view, Result result) {
                HomeActivityBase.this.getScheduleActivation().setChecked(true);
                Prefs.setScheduleActivity(getApplicationContext(), true);
                TimeOfDay time = new TimeOfDay(result.getValue());
                getSchedule().setEndTime(new TimeOfDay(time));
                List<ScheduleItem> overlaps = getActivityHelper().getConflicts(getSchedule());

                if (overlaps.size() > 0) {
                    HomeActivityBase.this.showOverlapDialog(getSchedule(), overlaps, action);
                } else {
                    if (action.isNew()) {
                        // Insert returns the stored id, which is copied back onto the edit
                        // schedule so later updates and alarm cancels refer to the same record.
                        int id = HomeActivityBase.this.getActivityHelper().insertSchedule(getSchedule());
                        getSchedule().setId(id);
                    } else {
                        HomeActivityBase.this.getActivityHelper().updateSchedule(getSchedule());
                    }
                    getScheduleAdapter().setItems(getSchedules(RefreshMode.FORCED_REFRESH));
                    refreshScheduleState();
                    setPendingSchedule(HomeActivityBase.this.getSchedule());
                    updateScheduleLabel();
                    applyCurrentProfile();
                    String label = Languages.formatString(HomeActivityBase.this,
                            getSchedule().getTitle(), R.string.action_schedule);
                    setTitle(label);
                    HomeActivityBase.this.getRestrictLayout().setVisibility(View.GONE);
                }
            }
        });
        DialogButton cancelButton = new DialogButton(R.string.action_cancel, new ClickListener() {
            @Override
            public void onClick(View view, Result result) {
            }
        });
        Dialogs.showTimePicker(this, 3, endTime, cancelButton);
    }

    /**
     * The app background is hidden only while the translucent option is checked and isLocked is
     * false. A drag passes false, so the screen behind shows through; releasing the bar passes
     * true and restores the background.
     */
    private void updateBackgroundVisibility(boolean isLocked) {
        boolean showBackground = this.getTranslucentEffectCheckBox().isChecked() && !isLocked;
        if (!showBackground) {
            this.findViewById(R.id.app_background).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.app_background).setVisibility(View.GONE);
        }
    }

    /**
     * Prefs and the switch are written only when the state actually changes. setChecked made in
     * code does not fire the switch's click listener, so this does not itself call
     * applyOverlayState.
     */
    private void setActivatorChecked(boolean checked) {
        boolean isCheckedInState = this.getActivatorSwitch().isChecked();
        if (isCheckedInState != checked) {
            Prefs.setAppActive(getApplicationContext(), checked);
            this.getActivatorSwitch().setChecked(checked);
        }
    }

    /**
     * Only the red, green and blue values are drawn; brightness and contrast are not shown on the
     * graph.
     */
    private void updateColorGraph(ScheduleItem item) {
        ColorAdjustment adjust = item.getColorAdjustment();
        this.getColorGraph().setCurveRed(adjust.getRed());
        this.getColorGraph().setCurveGreen(adjust.getGreen());
        this.getColorGraph().setCurveBlue(adjust.getBlue());
        this.applyOverlayState(ServiceAction.UPDATE, item);
    }

    /**
     * Seek bar getters are protected, so subclasses can use the same cached views. Before
     * setContentView the lookup returns null and is simply repeated on the next call.
     */
    protected SeekBar getBlueSeekBar() {
        if (blueSeekBar == null)
            blueSeekBar = findViewById(R.id.seekBarB);
        return blueSeekBar;
    }

    protected SeekBar getContrastSeekBar() {
        if (contrastSeekBar == null)
            contrastSeekBar = findViewById(R.id.seekBarContrast);
        return contrastSeekBar;
    }

    protected SeekBar getBrightnessSeekBar() {
        if (brightnessSeekBar == null)
            brightnessSeekBar = findViewById(R.id.seekBarBrightness);
        return brightnessSeekBar;
    }

    public Button getPresentsButton() {
        if (presentsButton == null)
            presentsButton = findViewById(R.id.presents_btn);
        return presentsButton;
    }

    public Button getSchedulerButton() {
        if (this.schedulerButton == null)
            this.schedulerButton = findViewById(R.id.scheduler_btn);
        return this.schedulerButton;
    }

    /**
     * Looked up inside the restrict layout rather than the whole content view.
     */
    public Button getNewScheduleButton() {
        if (this.newScheduleButton == null)
            this.newScheduleButton = this.getRestrictLayout()
                    .findViewById(R.id.item_new_schedule);
        return this.newScheduleButton;
    }

    public Button getBuyButton() {
        if (this.buyButton == null)
            this.buyButton = findViewById(R.id.btn_buy);
        return this.buyButton;
    }

    public Button getAboutButton() {
        if (this.aboutButton == null)
            this.aboutButton = findViewById(R.id.about_text);
        return this.aboutButton;
    }

    public View getCountdownItem() {
        if (this.countdownItem == null)
            this.countdownItem = findViewById(R.id.item_countdown);
        return this.countdownItem;
    }

    public SwitchCompat getScheduleActivation() {
        if (this.scheduleActivation == null)
            this.scheduleActivation = findViewById(R.id.schedule_activation);
        return this.scheduleActivation;
    }

    public View getDefaultItem() {
        if (defaultItem == null)
            defaultItem = findViewById(R.id.default_item);
        return defaultItem;
    }

    public View getScheduledProfileCreate() {
        if (scheduledProfileCreate == null)
            scheduledProfileCreate = findViewById(R.id.scheduled_profile_create);
        return scheduledProfileCreate;
    }

    public ListView getScheduledList() {
        if (scheduledList == null)
            scheduledList = findViewById(R.id.scheduled_list);
        return scheduledList;
    }

    public Spinner getLanguageSelectorPhone() {
        if (languageSelectorPhone == null)
            languageSelectorPhone = findViewById(R.id.language_selector_phone);
        return languageSelectorPhone;
    }

    /**
     * Falls back to the phone spinner when the layout has no tablet spinner, so on such layouts
     * both getters return the same view.
     */
    public Spinner getLanguageSelectorTablet() {
        if (languageSelectorTablet == null)
            languageSelectorTablet = findViewById(R.id.language_selector_tablet);
        if (languageSelectorTablet == null)
            languageSelectorTablet = findViewById(R.id.language_selector_phone);
        return languageSelectorTablet;
    }

    /**
     * Filled once with Languages.getLanguages, the same list onItemSelected indexes by position.
     */
    public LanguageAdapter getLanguageAdapter() {
        if (languageAdapter == null) {
            languageAdapter = new LanguageAdapter();
            languageAdapter.setItems(Languages.getLanguages());
        }
        return languageAdapter;
    }

    /**
     * The software layer type is set once, on the first lookup only.
     */
    public ColorGraph getColorGraph() {
        if (colorGraph == null) {
            colorGraph = findViewById(R.id.color_graph);
            colorGraph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return colorGraph;
    }

    public View getRestrictLayout() {
        if (restrictLayout == null)
            restrictLayout = findViewById(R.id.restrict_layout);
        return restrictLayout;
    }

    /**
     * Throws until setupActivatorMenu has run. onClick calls this on every click, so clicks must
     * not arrive before the options menu exists.
     */
    public SwitchCompat getActivatorSwitch() {
        if (activatorSwitch == null)
            throw new RuntimeException(
                    "Application Menu was not configured, see setConfigureApplicationMenu");
        return activatorSwitch;
    }

    /**
     * The first call always loads from the store. DEFAULT returns the cache, FORCED_REFRESH
     * reloads it, and any other mode also returns the cache. Example: after insertSchedule, only a
     * FORCED_REFRESH call returns a list that contains the new item.
     */
    public List<ScheduleItem> getSchedules(RefreshMode refresh) {
        if (schedules == null) {
            schedules = this.getActivityHelper().getAllSchedules();
        }
        if (refresh.isDefault()) {
            return schedules;
        } else if (refresh.isForced()) {
            schedules = this.getActivityHelper().getAllSchedules();
        }
        return schedules;
    }

    public void setupActivatorMenu(Menu menu) {
        this.activatorSwitch = menu
                .findItem(R.id.action_activator).getActionView()
                .findViewById(R.id.service_activator);
        // The switch starts from the service running flag, not from the app-active flag that its
        // own click writes.
        this.activatorSwitch.setChecked(Prefs.isServiceActivity(getApplicationContext()));
        getActivatorSwitch().setOnClickListener(this);
    }

    /**
     * setProgress clamps each value to the bar's range and, when the value changes, calls
     * onProgressChanged with fromUser false.
     */
    public void applyColorSettings(ColorAdjustment adjustment) {
        getRedSeekBar().setProgress(adjustment.getRed());
        getGreenSeekBar().setProgress(adjustment.getGreen());
        getBlueSeekBar().setProgress(adjustment.getBlue());

        getBrightnessSeekBar().setProgress(adjustment.getBrightness());
        getContrastSeekBar().setProgress(adjustment.getContrast());
    }

    protected SeekBar getGreenSeekBar() {
        if (greenSeekBar == null)
            greenSeekBar = findViewById(R.id.seekBarG);
        return greenSeekBar;
    }

    protected Toolbar getToolbar() {
        if (toolbar == null)
            toolbar = findViewById(R.id.toolbar);
        return toolbar;
    }

    protected DrawerLayout getDrawerLayout() {
        if (drawerLayout == null)
            drawerLayout = findViewById(R.id.drawer_layout);
        return drawerLayout;
    }

    /**
     * Looked up in the content view first, then in the first header of the navigation view if the
     * content view does not contain it.
     */
    public CheckBox getTranslucentEffectCheckBox() {
        if (this.translucentEffectCheckBox == null)
            this.translucentEffectCheckBox = this
                    .findViewById(R.id.translucent_effect_activator);

        if (this.translucentEffectCheckBox == null) {
            NavigationView view = findViewById(R.id.nav_view);
            this.translucentEffectCheckBox = view.getHeaderView(0).findViewById(
                    R.id.translucent_effect_activator);
        }
        return this.translucentEffectCheckBox;
    }

    protected SeekBar getRedSeekBar() {
        if (redSeekBar == null)
            redSeekBar = findViewById(R.id.seekBarR);
        return redSeekBar;
    }

    /**
     * The stored locale is applied before the activity loads any resources, so every string comes
     * from the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyDefaultLocale(newBase));
    }

    /**
     * INVISIBLE hides the indicator but keeps its space, so the row layout does not shift.
     */
    public void showDefaultIndicator(boolean isDefaultMode) {
        int indicator = isDefaultMode ? View.VISIBLE : View.INVISIBLE;
        this.getDefaultItem().findViewById(R.id.item_indicator).setVisibility(indicator);
    }

    /**
     * The record is deleted from the store and its alarm cancelled before the cache is reloaded;
     * refreshScheduleState then picks a new pending profile if the deleted one was active.
     */
    @Override
    public void onDeleteSchedule(ScheduleItem sched) {
        getActivityHelper().deleteSchedule(sched);
        DeviceUtils.cancelOverlay(getApplicationContext(), sched);
        validateSchedule(sched);
        getScheduleAdapter().setItems(this.getSchedules(RefreshMode.FORCED_REFRESH));
        refreshScheduleState();
    }

    /**
     * A presets result is applied to the seek bars and then saved into the current profile. Both
     * payment results reread the licence from Prefs instead of from the result data; the schedule
     * payment continues into the new-schedule picker, and the plain purchase shows a confirmation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Prefs.REQUEST_PRESETS) {
            if (resultCode == RESULT_OK) {
                ColorAdjustment adj = ColorAdjustment.fromBundle(data.getExtras());
                applyColorSettings(adj);
                this.saveCurrentProfile();
            }
        } else if (requestCode == Prefs.REQUEST_PAYMENT_SCHEDULE) {
            if (resultCode == RESULT_OK) {
                boolean isLicensed = Prefs.isLicensed(getApplicationContext());
                getBuyButton().setVisibility(isLicensed ? View.GONE : View.VISIBLE);
                this.showStartTimePicker(ProfileAction.NEW_PROFILE);
            }
        } else if (requestCode == Prefs.REQUEST_PAYMENT) {
            if (resultCode == RESULT_OK) {
                boolean isLicensed = Prefs.isLicensed(getApplicationContext());
                getBuyButton().setVisibility(isLicensed ? View.GONE : View.VISIBLE);
                Dialogs.showSnackbar(this.getBuyButton(), getResources().getString(R.string.buy_complete),
                        Gravity.BOTTOM, Status.SUCCESS);
            }
        }
    }

    /**
     * An open drawer is closed first. Otherwise tickRateCounter may show the rate dialog instead
     * of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
            getDrawerLayout().closeDrawer(GravityCompat.START);
        } else if (tickRateCounter()) {
            showRateDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The checks do not return early, so each click runs every getter below, including
     * getActivatorSwitch. Views are told apart only by id.
     */
    @Override
    public void onClick(View v) {
        if (this.getTranslucentEffectCheckBox().getId() == v.getId()) {
            boolean enabled = this.getTranslucentEffectCheckBox().isChecked();
            Prefs.setTranslucentEffect(getApplicationContext(), enabled);
        }

        if (this.getPresentsButton().getId() == v.getId()) {
            Intent intent = new Intent(this, PresentsPickerActivity.class);
            this.launchForResult(intent, Prefs.REQUEST_PRESETS);
        }

        // Saving the new value before refreshing makes refreshScheduleState use it to choose
        // between default mode and scheduled mode.
        if (this.getScheduleActivation().getId() == v.getId()) {
            boolean value = this.getScheduleActivation().isChecked();
            Prefs.setScheduleActivity(getApplicationContext(), value);
            this.refreshScheduleState();
        }

        // The app-active pref is written before applyOverlayState, which reads it; a checked
        // switch starts or updates the overlay, an unchecked one stops it.
        if (this.getActivatorSwitch().getId() == v.getId()) {
            boolean isChecked = this.getActivatorSwitch().isChecked();
            Prefs.setAppActive(getApplicationContext(), isChecked);
            Logger.logDebug("ColorCalibrator", "OnClickAction getSwitchActivateOverlay" + isChecked);
            ServiceAction action = isChecked ? ServiceAction.ACTIVATE : ServiceAction.DEACTIVATE;
            applyOverlayState(action, this.getPendingSchedule());
        }

        // Turning scheduling off makes refreshScheduleState load the stored default profile as
        // pending and disable every schedule.
        if (this.getDefaultItem().getId() == v.getId()) {
            this.getScheduleActivation().setChecked(false);
            Prefs.setScheduleActivity(getApplicationContext(), false);
            this.refreshScheduleState();

            String label = Languages.formatString(this, this.getPendingSchedule().getTitle(),
                    R.string.action_schedule);
            this.setTitle(label);
            this.getCountdownItem().setVisibility(View.GONE);
        }

        if (this.getScheduledProfileCreate().getId() == v.getId()) {
            this.getDrawerLayout().closeDrawer(Gravity.LEFT);
            this.setSchedule(null);
            this.showStartTimePicker(ProfileAction.NEW_PROFILE);
        }

        // Edits the pending schedule when it is a scheduled one; otherwise it clears the edit
        // schedule and starts a new one.
        if (this.getSchedulerButton().getId() == v.getId()) {
            ProfileAction action;
            if (this.getPendingSchedule().getMode().isScheduled()) {
                action = ProfileAction.UPDATE_PROFILE;
            } else {
                action = ProfileAction.NEW_PROFILE;
                this.setSchedule(null);
            }
            this.showStartTimePicker(action);
        }

        if (this.getCountdownItem().getId() == v.getId()) {
            Dialogs.showMessage(this, R.string.overlay_temporary_disable, null);
        }

        if (this.getNewScheduleButton().getId() == v.getId()) {
            this.setSchedule(null);
            this.showStartTimePicker(ProfileAction.NEW_PROFILE);
        }

        if (this.getBuyButton().getId() == v.getId()) {
            Intent intent = new Intent(this, PaymentHandler.class);
            this.launchForResult(intent, Prefs.REQUEST_PAYMENT);
        }

        if (this.getAboutButton().getId() == v.getId()) {
            Dialogs.showAbout(this, null);
        }
    }

    /**
     * The content view must exist before any view getter runs. Switch states are restored before
     * listeners are bound, and the intent action is handled last because ACTIVATE can finish the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_home);
        this.setUpToolbar();
        this.initSwitchStates();
        this.bindListeners();
        this.loadAboutAndLanguage();
        this.handleIntentAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        this.setupActivatorMenu(menu);
        return true;
    }

    /**
     * Scheduling is forced on and refreshed first. The tapped schedule then becomes pending even
     * if its window does not cover now. Position indexes the cached list, which
     * refreshScheduleState also gave to the adapter, so positions match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.getScheduleActivation().setChecked(true);
        Prefs.setScheduleActivity(getApplicationContext(), true);
        this.getDrawerLayout().closeDrawer(Gravity.LEFT);
        this.refreshScheduleState();
        ScheduleItem schedule = this.getSchedules(RefreshMode.DEFAULT).get(position);
        this.getRestrictLayout().setVisibility(View.GONE);
        this.setPendingSchedule(schedule);
        this.applyCurrentProfile();
        this.updateScheduleLabel();
        String label = Languages.formatString(this, this.getPendingSchedule().getTitle(),
                R.string.action_schedule);
        this.setTitle(label);
        this.getCountdownItem().setVisibility(View.VISIBLE);
    }

    /**
     * A restart prompt appears only when a selection follows a real touch. Confirming clears the
     * flag, stores the language and restarts the activity.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == this.getLanguageSelectorPhone().getId()
                || parent.getId() == this.getLanguageSelectorTablet().getId()) {

            final String language = Languages.getLanguages().get(position).getKey();
            DefaultDialogButton listener = new DefaultDialogButton(new ClickListener() {
                @Override
                public void onClick(View view, Result result) {
                    touched = false;
                    LocaleHelper.wrapContext(getApplicationContext(), language);
                    Prefs.setLanguage(getApplicationContext(), language);
                    restartWithLanguage();
                }
            });
            if (touched) {
                Dialogs.showRebootPrompt(this, listener);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recomputing on pause keeps the pending profile and the schedule alarms in step with the
        // switches when the screen is left.
        refreshScheduleState();
    }

    /**
     * Every change rebuilds the adjustment from all five bars. A change by the user also marks the
     * app active (switch and Prefs only) and hides the background while dragging.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ColorAdjustment adjustment = readColorSettings();
        this.getPendingSchedule().setColorAdjustment(adjustment);
        this.updateColorGraph(this.getPendingSchedule());
        if (fromUser) {
            setActivatorChecked(true);
            updateBackgroundVisibility(false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The profile is saved only on release, not on every progress step.
        saveCurrentProfile();
        updateBackgroundVisibility(true);
    }

    /**
     * Returning false lets the spinner handle the touch as usual; only the finger lift is
     * recorded.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touched = true;
        }
        return false;
    }

    @Override
    public void onOverlayServiceStarted() {
        super.onOverlayServiceStarted();
        // The refresh runs only while the screen is visible, so views are not updated in the
        // background.
        if (isInForeground()) {
            refreshScheduleState();
        }
    }

    /**
     * The five progress values are copied unchanged into a new adjustment; applyColorSettings does
     * the reverse.
     */
    public ColorAdjustment readColorSettings() {
        int r = getRedSeekBar().getProgress();
        int g = getGreenSeekBar().getProgress();
        int b = getBlueSeekBar().getProgress();

        int brightness = getBrightnessSeekBar().getProgress();
        int contrast = getContrastSeekBar().getProgress();

        ColorAdjustment setting = new ColorAdjustment();
        setting.setRed(r);
        setting.setGreen(g);
        setting.setBlue(b);
        setting.setBrightness(brightness);
        setting.setContrast(contrast);
        return setting;
    }
}
