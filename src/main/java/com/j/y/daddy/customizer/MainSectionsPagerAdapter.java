/*
 * Drives a tabbed main screen: the pager adapter creates one SectionFragment per entry of the
 * tab_titles array, and each fragment inflates its tab's layout and, for list tabs, fills a menu
 * from a string array whose entries begin with a three-character code. A tap on a menu row passes
 * that code and the row's tab index to MainMenuAction, which applies a package-name gate, a
 * license gate and a root and busybox gate, then opens a dialog helper or starts an activity. The
 * adapter, the fragments and the helpers share static fields: the context, the per-tab views used
 * as inflation parents, and the most recently inflated dialog layout and radio group. The
 * constructor must run before any fragment builds its view, because it stores the context and
 * allocates the view array.
 */
package com.j.y.daddy.customizer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Every member the fragments and dialog helpers use is static, so they reach one context and one
 * set of tab views without holding an adapter instance. Building a second adapter replaces the
 * stored context and allocates a fresh, empty view array, which drops the views recorded by
 * earlier fragments.
 */
public class MainSectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * One slot per tab position. SectionFragment.onCreateView writes a slot and MainMenuAction
     * reads it as the parent for dialog layouts. A slot stays null until its tab's view has been
     * created, and the array length is fixed when the adapter is built.
     */
    private static View[] layoutView = null;
    /**
     * Holds the layout inflated by the most recent dialog helper. The OK and change listeners of
     * the radio dialogs look up their buttons through this field at click time, so they search
     * whichever layout was inflated last, which is not always the one of their own dialog.
     */
    private static View layoutPub = null;
    /**
     * Radio group of the latest radio dialog. Its OK listeners read the checked id from here at
     * click time, so the same last-one-wins rule as for layoutPub applies.
     */
    private static RadioGroup rdGroup = null;
    /**
     * Set by every constructor call and used by all static helpers to inflate views, read
     * resources, start activities and build dialogs, so it has to be set before any helper or
     * fragment view runs.
     */
    private static Context context = null;
    /**
     * Number of tabs, equal to the length of the tab_titles array; getCount reports it and it
     * sizes layoutView.
     */
    private static int tabMaxCout = 0;

    /**
     * The order of steps matters: the context is stored first because the title array is read
     * through its resources, and the view array can only be sized once the count is known.
     * Example: a five-entry tab_titles array gives five pages and slots 0 to 4.
     */
    public MainSectionsPagerAdapter(FragmentManager fm, Context cntx) {
        super(fm);
        context = cntx;
        tabMaxCout = context.getResources().getStringArray(R.array.tab_titles).length;
        layoutView = new View[tabMaxCout];
    }

    /**
     * The pager calls this only when it holds no fragment for the position. The number stored in
     * the arguments is later read back by the fragment to choose its layout and its layoutView
     * slot.
     */
    @Override
    public Fragment getItem(int position) {
        // Each page is a SectionFragment with the page number as its lone argument.
        Fragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putInt(SectionFragment.ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabMaxCout;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        String[] tabtits = context.getResources().getStringArray(R.array.tab_titles);
        // The title array is read again on every call. A position outside the array throws inside
        // the try; the exception is swallowed, so the method returns null for such a position
        // instead of failing.
        try
        {
            title = tabtits[position];
        } catch (Exception e) {
        }
        return  title;
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so it can
     * only be closed through its button, whose handler ends the process. It uses the stored static
     * context, so the adapter must have been built first.
     */
    public static void ExitAlertDlg(String tit, String msg)
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(tit);
        dlg.setMessage(msg);
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Text for the exit dialog, shown when the license check has finished without success while
     * the package name equals the fixed name tested in MainMenuAction.
     */
    private static final String warning_msg = "Google license check failed.\nCan't use this app.\n\nIf you are purchaser, must be check the network available.";

    /**
     * Runs the action for one menu code. mnuIndex must be a decimal number, because parseInt runs
     * before the try below and a parse failure leaves this method. tabIndex is the tab of the
     * tapped row and is forwarded only to the 570 to 573 dialogs. The checks run in a fixed order:
     * package-name gate, license gate, root and busybox gate, then the switch; each failing check
     * shows its own alert and returns.
     */
    private static void MainMenuAction(String mnuIndex, int tabIndex) {
        int idx = Integer.parseInt(mnuIndex);

        // When the package name differs from the fixed name, codes from 200 to 399 open the
        // messsagepro dialog, whose OK calls Common.goMarket with that fixed name, and the action
        // does not run. Example: 351 and 399 are stopped here, while 199 and 401 go on to the
        // checks below.
        if (!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
            if (idx >= 200 && idx < 400) {
                AlertDialog.Builder AB = new AlertDialog.Builder(context);
                AB.setTitle(context.getString(R.string.messsagepro));
                AB.setMessage(context.getString(R.string.messsagepromsg));
                AB.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Common.goMarket("com.jydaddy.andromizer");
                    }
                });
                AB.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                return;
            }
        } else {
            // For the fixed package name, only a check that has finished with a false flag blocks
            // the menu; while checkLicenseCompleted is still false, every action goes ahead.
            if (Main.checkLicenseCompleted && !Main.checkLicenseFlag)
            {
                ExitAlertDlg("Warning", warning_msg);
                return;
            }
        }

        // Every code except 910 and 111 needs both the root flag and the busybox flag. Root is
        // tested first, so a device lacking both sees only the root alert, never the busybox
        // prompt.
        if (idx != 910 && idx != 111) { // 910 history
            if (!Main.RootFlag)
            {
                Main.OCOM.showAlert(R.string.messsage1007);
                return;
            }
            if (!Main.busyboxFlag) {
                Main.OCOM.showAlertMarket("Busybox", R.string.br_message_16, "com.jrummy.busybox.installer");
                return;
            }
        }

        // Any exception thrown by an action ends here and is shown as an alert. This includes a null
        // layoutView entry for a tab whose view has not been created yet.
        try {
            // Codes that are not listed do nothing. Each dialog handler receives a fixed tab slot
            // as its inflation parent, whatever tab the tapped row came from; for example 104
            // opens the WiFi N mode dialog under layoutView[1] and 133 the ROM cleaner under
            // layoutView[3].
            switch (idx) {
                case 101:
                    if (Main.RootFlag)//system info
                        Main.OCOM.SystemInformation(false);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 102:
                    if (Main.RootFlag)//Memory Setting
                        MemoryDialog(layoutView[2]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                // Code 103 runs no action of its own; it only shows the messsage1012 text.
                case 103:
                    if (Main.RootFlag)
                        Main.OCOM.showAlert(context.getString(R.string.messsage1012));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 104:
                    if (Main.RootFlag)//wifi n mode
                        WiFiNModeChangeDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 105:
                    if (Main.RootFlag)//wifiscaninterval
                        WiFiScanIntervalChangeDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 106:
                    if (Main.RootFlag)//Density
                        LCDDensityDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 107:
                    if (Main.RootFlag)//HeapSize
                        DalvikHeapSizeDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 108:
                    if (Main.RootFlag)//dalvikcache
                        DalvikCacheDialog();
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 109:
                    if (Main.RootFlag)//hotreboot
                        Main.OCOM.goHotRebootConfirm(context.getString(R.string.messsage1008), context.getString(R.string.messsage1010));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 110:
                    if (Main.RootFlag)//reboot
                        Main.OCOM.goRebootConfirm(context.getString(R.string.messsage1009), context.getString(R.string.messsage1011));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                // 111 is one of the two codes exempt from the root and busybox gate, so the
                // flashlight dialog opens on any device whose tab 1 view exists.
                case 111:
                    FlashlightDialog(layoutView[1]); // If is not root
                    break;
                case 112:
                    if (Main.RootFlag)//Custom bootani
                        BootAniFileDialog(layoutView[2]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 113:
                    if (Main.RootFlag)//ring delay
                        CallRingDelayDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 114:
                    if (Main.RootFlag)//max queue size
                        MaxEventsDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 115:
                    if (Main.RootFlag)//force gpu rendering
                        ForceGPUrenderingDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 116:
                    if (Main.RootFlag)//I/O Scheduler
                        SchedulerDialog(layoutView[2]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 117:
                    if (Main.RootFlag)//net acceleration
                        Optimize3GDialog(layoutView[2]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 121:
                    if (Main.RootFlag)//cpu policy
                        CPUPolicyDialog(layoutView[2]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;

                // Codes 131, 132 and 136 to 138 start activities directly with the stored context
                // and pass no extras.
                case 131:
                    if (Main.RootFlag)
                        context.startActivity(new Intent(context, OneTouchTweak.class));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 132:
                    if (Main.RootFlag)
                        context.startActivity(new Intent(context, OneTouchSetting.class));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 133:
                    if (Main.RootFlag)//rom cleaner
                        ROMCleanerDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 134:
                    if (Main.RootFlag)//remove settings
                        RemoveSettingsDialog(layoutView[1]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 135:
                    if (Main.RootFlag)//remove tweaks
                        RemoveTweaksDialog(layoutView[2]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 136:
                    if (Main.RootFlag)
                        context.startActivity(new Intent(context, CPUVoltageControl.class));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 137:
                    if (Main.RootFlag)
                        context.startActivity(new Intent(context, GovernorControl.class));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 138:
                    if (Main.RootFlag)
                        context.startActivity(new Intent(context, GPUControl.class));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 139:
                    if (!Main.RootFlag)
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 351:
                    if (Main.RootFlag)//kernel & recovery multi update
                        KernelRecoveryUpdaterDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                // The two SystemAppsManager entries differ only in the mode extra. Both also
                // require CheckSD to pass; otherwise the sdcardnotready alert appears and no
                // activity starts.
                case 401:
                    if (Main.RootFlag) {
                        if (Main.OCOM.CheckSD()) {
                            Intent intent = new Intent(context, SystemAppsManager.class);
                            intent.putExtra("mode", "Beginner");
                            context.startActivity(intent);
                        } else {
                            Main.OCOM.showAlert(context.getString(R.string.sdcardnotready));
                        }
                    } else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 402:
                    if (Main.RootFlag) {
                        if (Main.OCOM.CheckSD()) {
                            Intent intent = new Intent(context, SystemAppsManager.class);
                            intent.putExtra("mode", "Expert");
                            context.startActivity(intent);
                        } else {
                            Main.OCOM.showAlert(context.getString(R.string.sdcardnotready));
                        }
                    } else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 403:
                    if (Main.RootFlag)
                        context.startActivity(new Intent(context, BuildPropManager.class));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                // The SmsBackup entries mirror the app manager pair: the target extra, SMS or
                // CALL, is the only difference, and the same CheckSD requirement applies.
                case 451:
                    if (Main.RootFlag) {
                        if (Main.OCOM.CheckSD()) {
                            Intent intent = new Intent(context, SmsBackup.class);
                            intent.putExtra("target", "SMS");
                            context.startActivity(intent);
                        } else {
                            Main.OCOM.showAlert(context.getString(R.string.sdcardnotready));
                        }
                    } else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 452:
                    if (Main.RootFlag) {
                        if (Main.OCOM.CheckSD()) {
                            Intent intent = new Intent(context, SmsBackup.class);
                            intent.putExtra("target", "CALL");
                            context.startActivity(intent);
                        } else {
                            Main.OCOM.showAlert(context.getString(R.string.sdcardnotready));
                        }
                    } else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 501:
                    if (Main.RootFlag)//kernel update
                        KernelUpdaterDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 502:
                    if (Main.RootFlag)//recovery update
                        RecoveryUpdaterDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 503:
                    if (Main.RootFlag)//EFS
                        EFSBackupRestoreDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 511:
                    if (Main.RootFlag)//make kernel.zip
                        MakeKernelZipDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 512:
                    if (Main.RootFlag)//make recovery.zip
                        MakeRecoveryZipDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 551:
                    if (Main.RootFlag)//onetouch optimize
                        OneTouchOptimizationDialog(layoutView[3]);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 570://TWRP Recovery tab
                    // The 570 to 573 dialogs all inflate under slot 4 and, unlike the other
                    // helpers, also receive tabIndex from the tapped row.
                    if (Main.RootFlag)//twrp recovery backup
                        TWRP_OneTouchBackupDialog(layoutView[4], tabIndex);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 571://twrp recovery restore
                    if (Main.RootFlag)//twrp recovery restore
                        TWRP_OneTouchRestoreDialog(layoutView[4], tabIndex);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 572://twrp recovery wipe
                    if (Main.RootFlag)//twrp recovery wipe
                        TWRP_OneTouchWipeDialog(layoutView[4], tabIndex);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 573://twrp recovery install
                    if (Main.RootFlag)//twrp recovery install
                        TWRP_OneTouchInstallDialog(layoutView[4], tabIndex);
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 591:// Boot recovery action
                    if (Main.RootFlag)//Boot recovery action
                        Main.OCOM.goRecoveryBootConfirm(context.getString(R.string.etc_msg_X01), context.getString(R.string.etc_msg_X02));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                // 910 calls Main.HistoryShow with the first tab's view and, with 111, is one of
                // the two codes that need neither root nor busybox.
                case 910:
                    Main.HistoryShow(layoutView[0]);
                    break;
                // Codes 141 and 591 lead to the same recovery boot confirmation with the same two
                // texts.
                case 141:
                    if (Main.RootFlag)
                        Main.OCOM.goRecoveryBootConfirm(context.getString(R.string.etc_msg_X01), context.getString(R.string.etc_msg_X02));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
                case 142:
                    if (Main.RootFlag)
                        Main.OCOM.goDownloadBootConfirm(context.getString(R.string.etc_msg_X11), context.getString(R.string.etc_msg_X12));
                    else
                        Main.OCOM.showAlert(context.getString(R.string.messsage1007));
                    break;
            }
        } catch (Exception e)
        {
            // errors of the menu actions are shown
            Main.OCOM.showAlert(e.toString());
        }
    }

    /**
     * Each dialog helper follows one pattern: inflate its layout with the matching container found
     * inside the given tab view as root, store the result in layoutPub, and hand it with the
     * context to a class that builds and shows the dialog. With a non-null root,
     * LayoutInflater.inflate attaches the new views to that root and returns the root; when
     * findViewById finds nothing, it returns the new layout's own top view. A null vw throws a
     * NullPointerException that the catch in MainMenuAction turns into an alert.
     */
    private static void TWRP_OneTouchBackupDialog(View vw, int tabIndex) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.twrp_backup,
                (ViewGroup) vw.findViewById(R.id.twrp_backup_layout));
        TWRP_Backup twrpBackup = new TWRP_Backup(context, layoutPub, tabIndex);
        twrpBackup.showDialog();
    }

    /**
     * Same pattern as the backup dialog with the restore layout; tabIndex is passed through
     * unchanged.
     */
    private static void TWRP_OneTouchRestoreDialog(View vw, int tabIndex) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.twrp_restore,
                (ViewGroup) vw.findViewById(R.id.twrp_restore_layout));
        TWRP_Restore twrpRestore = new TWRP_Restore(context, layoutPub, tabIndex);
        twrpRestore.showDialog();
    }

    /**
     * Same pattern with the wipe layout and the TWRP_Wipe class.
     */
    private static void TWRP_OneTouchWipeDialog(View vw, int tabIndex) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.twrp_wipe,
                (ViewGroup) vw.findViewById(R.id.twrp_wipe_layout));
        TWRP_Wipe twrpWipe = new TWRP_Wipe(context, layoutPub, tabIndex);
        twrpWipe.showDialog();
    }

    /**
     * Same pattern with the install layout and the TWRP_Install class.
     */
    private static void TWRP_OneTouchInstallDialog(View vw, int tabIndex) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.twrp_install,
                (ViewGroup) vw.findViewById(R.id.twrp_install_layout));
        TWRP_Install twrpInstall = new TWRP_Install(context, layoutPub, tabIndex);
        twrpInstall.showDialog();
    }

    /**
     * Same inflation pattern; the KernelUpdater object opens its dialog through
     * KernelUpdaterDialog.
     */
    private static void KernelUpdaterDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.kernelupdater,
                (ViewGroup) vw.findViewById(R.id.kernelupdater_layout));
        KernelUpdater kernelUpdater = new KernelUpdater(context, layoutPub);
        kernelUpdater.KernelUpdaterDialog();
    }

    /**
     * Same pattern as the kernel updater, with the recovery layout and class.
     */
    private static void RecoveryUpdaterDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.recoveryupdater,
                (ViewGroup) vw.findViewById(R.id.recoveryupdater_layout));
        RecoveryUpdater recoveryUpdater = new RecoveryUpdater(context, layoutPub);
        recoveryUpdater.RecoveryUpdaterDialog();
    }

    /**
     * Reached by code 351, which the package-name gate stops when the name differs from the fixed
     * one.
     */
    private static void KernelRecoveryUpdaterDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.multiupdater,
                (ViewGroup) vw.findViewById(R.id.multiupdater_layout));
        MultiUpdater multiUpdater = new MultiUpdater(context, layoutPub);
        multiUpdater.MultiUpdaterDialog();
    }

    /**
     * Inflates the makekernelupdater layout and opens the MakeKernelUpdater dialog.
     */
    private static void MakeKernelZipDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.makekernelupdater,
                (ViewGroup) vw.findViewById(R.id.makekernelupdater_layout));
        MakeKernelUpdater makeKernelUpdater = new MakeKernelUpdater(context, layoutPub);
        makeKernelUpdater.MakeKernelUpdaterDialog();
    }

    /**
     * Uses the same layout and container id as MakeKernelZipDialog; only the class that receives
     * the view differs.
     */
    private static void MakeRecoveryZipDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.makekernelupdater,
                (ViewGroup) vw.findViewById(R.id.makekernelupdater_layout));
        MakeRecoveryUpdater makeRecoveryUpdater = new MakeRecoveryUpdater(context, layoutPub);
        makeRecoveryUpdater.MakeRecoveryUpdaterDialog();
    }

    /**
     * Inflated under tab slot 2 by code 112 and opened through BootAniUserChangeDialog.
     */
    private static void BootAniFileDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.bootanifile,
                (ViewGroup) vw.findViewById(R.id.bootanifile_layout));
        BootAniUserChange bootAniUserChange = new BootAniUserChange(context, layoutPub);
        bootAniUserChange.BootAniUserChangeDialog();
    }

    /**
     * Reached by code 121 with tab slot 2 as parent.
     */
    private static void CPUPolicyDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.cpupolicypop,
                (ViewGroup) vw.findViewById(R.id.cpupolicypop_layout));
        CPUPolicy cpuPolicy = new CPUPolicy(context, layoutPub);
        cpuPolicy.CPUPolicyDialog();
    }

    /**
     * Reached by code 107 with tab slot 1 as parent.
     */
    private static void DalvikHeapSizeDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.dalvikheapsize,
                (ViewGroup) vw.findViewById(R.id.dalvikheapsize_layout));
        DalvikHeapSize dalvikHeapSize = new DalvikHeapSize(context, layoutPub);
        dalvikHeapSize.DalvikHeapSizeDialog();
    }

    /**
     * Reached by code 116 with tab slot 2 as parent.
     */
    private static void SchedulerDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.schedulerpop,
                (ViewGroup) vw.findViewById(R.id.schedulerpop_layout));
        Scheduler scheduler = new Scheduler(context, layoutPub);
        scheduler.SchedulerDialog();
    }

    /**
     * Reached by code 102 with tab slot 2 as parent; the MEMSettings object opens through
     * MemSettingDialog.
     */
    private static void MemoryDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.memorypop,
                (ViewGroup) vw.findViewById(R.id.memorypop_layout));
        MEMSettings memSettings = new MEMSettings(context, layoutPub);
        memSettings.MemSettingDialog();
    }

    /**
     * Reached by code 551 with tab slot 3 as parent.
     */
    private static void OneTouchOptimizationDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.onetouchoptimze,
                (ViewGroup) vw.findViewById(R.id.onetouchoptimze_layout));
        OneTouchOptimize oneTouchOptimize = new OneTouchOptimize(context, layoutPub);
        oneTouchOptimize.OneTouchOptimizeDialog();
    }

    /**
     * RemoveSettingsDialog and RemoveTweaksDialog share the remove_dialog layout and the
     * RemoveDialog class; the argument to openDialog, 0 here and 1 in RemoveTweaksDialog, is the
     * only difference.
     */
    private static void RemoveSettingsDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.remove_dialog,
                (ViewGroup) vw.findViewById(R.id.remove_dialog_layout));
        RemoveDialog removeDialog = new RemoveDialog(context, layoutPub);
        removeDialog.openDialog(0);
    }

    /**
     * Code 135 reaches this with tab slot 2, while RemoveSettingsDialog uses slot 1.
     */
    private static void RemoveTweaksDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.remove_dialog,
                (ViewGroup) vw.findViewById(R.id.remove_dialog_layout));
        RemoveDialog removeDialog = new RemoveDialog(context, layoutPub);
        removeDialog.openDialog(1);
    }

    /**
     * Reached by code 133 with tab slot 3 as parent.
     */
    private static void ROMCleanerDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.romcleaner,
                (ViewGroup) vw.findViewById(R.id.romcleaner_layout));
        RomCleaner romCleaner = new RomCleaner(context, layoutPub);
        romCleaner.openDialog();
    }

    /**
     * The slider settings share the slide_one_public layout and the SlideOnePropSetting class;
     * each passes a title, three numbers, the string id of the property name and a flag. This one
     * uses a fixed English title, while the others build theirs from string resources.
     */
    private static void CallRingDelayDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.slide_one_public,
                (ViewGroup) vw.findViewById(R.id.slide_one_public_layout));
        SlideOnePropSetting slSetting = new SlideOnePropSetting(context, layoutPub, "Call Ring Delay (ms)", 0, 12, 10, R.string.callringdelay_prop, false);
        slSetting.showDialog();
    }

    /**
     * Title comes from set_title_01; the property is the one named by windowsmaxevents_prop.
     */
    private static void MaxEventsDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.slide_one_public,
                (ViewGroup) vw.findViewById(R.id.slide_one_public_layout));
        SlideOnePropSetting slSetting = new SlideOnePropSetting(
                context,
                layoutPub,
                context.getString(R.string.set_title_01),
                1, 128, 8,
                R.string.windowsmaxevents_prop, false);
        slSetting.showDialog();
    }

    /**
     * The title appends a millisecond unit to the wifiinterval text.
     */
    private static void WiFiScanIntervalChangeDialog(View vw) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.slide_one_public,
                (ViewGroup) vw.findViewById(R.id.slide_one_public_layout));
        SlideOnePropSetting slSetting = new SlideOnePropSetting(
                context,
                layoutPub,
                context.getString(R.string.wifiinterval) + " (ms)",
                0, 60, 5,
                R.string.wifiscaninterval_prop, false);
        slSetting.showDialog();
    }

    /**
     * Code 106 reaches this slider version. The title gains a DPI unit, the property is the
     * density header of the build properties, and the last argument is true, unlike the other
     * slider dialogs.
     */
    private static void LCDDensityDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.slide_one_public,
                (ViewGroup) vw.findViewById(R.id.slide_one_public_layout));
        SlideOnePropSetting slSetting = new SlideOnePropSetting(
                context,
                layoutPub, context.getString(R.string.lcddensitydialog) + " (DPI)",
                16, 42, 10,
                R.string.C_BUILD_PROP_LCD_HEADER, true);
        slSetting.showDialog();
    }

    /**
     * Shared by the list views of tabs 1 to 5. The code is the text of the adapter's item at the
     * tapped position, and tabIndex comes from the same position in arSrc, so both must be indexed
     * alike; every ListMenuItem built in onCreateView carries its fragment's tab index.
     */
    private static AdapterView.OnItemClickListener MenuOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            MenuListAdapter mad = (MenuListAdapter) parent.getAdapter();
            String mnuIndex = mad.getItem(position).toString();
            int tabIndex = mad.arSrc.get(position).tabIndex;
            MainMenuAction(mnuIndex, tabIndex);
        }
    };

    /**
     * Property text read when the GPU dialog opens; kept static so the OK listener can compare the
     * chosen tag with it after the method has returned.
     */
    private static String CurrentGPURflag;

    /**
     * Offers two radio buttons for the GPU rendering property and writes the chosen value only
     * when it differs from the one read when the dialog opened.
     */
    private static void ForceGPUrenderingDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.spinnerdynamic,
                (ViewGroup) vw.findViewById(R.id.spinner_dynamic_layout));
        rdGroup = (RadioGroup) layoutPub.findViewById(R.id.radioGroup);
        TextView tv = (TextView) layoutPub.findViewById(R.id.infotext);
        tv.setText("");

        CurrentGPURflag = "false";
        // A null result and a failed command both become an empty string, which the test below
        // turns into an alert with no dialog.
        try {
            CurrentGPURflag = Main.OCOM.ExcuteProcessResult("getprop " + context.getString(R.string.gpurendering_prop));
            CurrentGPURflag = CurrentGPURflag == null ? "" : CurrentGPURflag;
        } catch (Exception e1) {
            CurrentGPURflag = "";
        }
        // Only this emptiness test trims. The checks below compare the untrimmed text without
        // regard to case, so TRUE checks the second button, while any other text, including a
        // value with surrounding spaces, leaves both unchecked.
        if (CurrentGPURflag.trim().equals(""))
            Main.OCOM.showAlert(context.getString(R.string.set_msg_01));
        else {
            // The button ids are 0 and 1, and the tag holds the exact value to write.
            RadioButton radio = new RadioButton(context);
            radio.setId(0);
            radio.setTag("false");
            radio.setText(R.string.set_btn_01);
            radio.setTextSize(18);
            if (CurrentGPURflag.equalsIgnoreCase("false"))
                radio.setChecked(true);
            rdGroup.addView(radio);

            radio = new RadioButton(context);
            radio.setId(1);
            radio.setTag("true");
            radio.setText(R.string.set_btn_02);
            radio.setTextSize(18);
            if (CurrentGPURflag.equalsIgnoreCase("true"))
                radio.setChecked(true);
            rdGroup.addView(radio);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layoutPub);
            AlertDialog dialog = builder.create();
            dialog.setTitle(context.getString(R.string.set_title_02));
            // setButton and setButton2 are the older AlertDialog calls that set the positive and
            // the negative button.
            dialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing happens when no button is checked. Choosing the value
                                // already read only shows etc_msg_D17; any other choice is written
                                // through setSystemValueScript.
                                RadioButton selradio = (RadioButton) layoutPub.findViewById(rdGroup.getCheckedRadioButtonId());
                                if (selradio != null) {
                                    if (CurrentGPURflag.equalsIgnoreCase(selradio.getTag().toString()))
                                        Main.OCOM.showAlert(R.string.etc_msg_D17);
                                    else {
                                        Main.OSYS.setSystemValueScript(R.string.gpurendering_prop, selradio.getTag().toString(), true, false, true, true);
                                    }
                                }
                            }
                        }
            );
            dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    /**
     * Reached by code 503 with tab slot 3 as parent.
     */
    private static void EFSBackupRestoreDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.efsbackuprestore,
                (ViewGroup) vw.findViewById(R.id.efsbackuprestore_layout));
        EFSBackupRestore efsBackupRestore = new EFSBackupRestore(context, layoutPub);
        efsBackupRestore.EFSBackupRestoreDialog();
    }

    /**
     * Opens the network settings dialog, passing the comma-joined property values read by
     * Optimize3GDialog so that NetworkSettings starts from the same text. The two listeners there
     * are its only callers, and both pass Main.mainLayoutView as parent.
     */
    private static void NetworkDialog(String setValues, View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.networkpop,
                (ViewGroup) vw.findViewById(R.id.networkpop_layout));
        NetworkSettings networkSettings = new NetworkSettings(context, layoutPub);
        networkSettings.NetworkSettingDialog(setValues);
    }

    /**
     * Option index matching the current properties: a preset's position plus 2, or -1 when no
     * preset matches. It starts at 0 and keeps its value between calls.
     */
    private static int CurrentOptimize3GValue = 0;
    /**
     * Kept in fields so the radio and OK listeners can dismiss the dialog after Optimize3GDialog
     * has returned.
     */
    private static AlertDialog.Builder netBuilder = null;
    private static AlertDialog netDialog = null;
    /**
     * Comma-joined property values from the latest opening, shared with the listeners, the network
     * dialog and the mismatch alert.
     */
    private static String getCurrentValues = "";

    /**
     * Shows the network acceleration options as radio buttons, preselecting the one that matches
     * the current properties. Option 1 goes to the network settings dialog; option 0 and the
     * presets from 2 upward go to Optimize3GDialogConfirm.
     */
    private static void Optimize3GDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.spinnerdynamic,
                (ViewGroup) vw.findViewById(R.id.spinner_dynamic_layout));
        TextView tv = (TextView) layoutPub.findViewById(R.id.infotext);
        tv.setText(context.getString(R.string.etc_msg_804));
        rdGroup = (RadioGroup) layoutPub.findViewById(R.id.radioGroup);

        // check current values!
        String pnms[] = context.getResources().getStringArray(R.array.optmize3g_prop_name);
        getCurrentValues = "";
        for (int i = 0; i < pnms.length; i++) {
            // A comma goes before every value but the first, so each property keeps its slot:
            // outputs "", "1", "0" join to ",1,0".
            if (i > 0)
                getCurrentValues += ",";
            // A null result appends the word null, since string concatenation turns null into that
            // text; a thrown exception adds nothing.
            try {
                getCurrentValues += Main.OCOM.ExcuteProcessResult("getprop " + pnms[i]);
            } catch (Exception e1) {
                getCurrentValues += "";
            }
        }
        // Each optmize3g_prop_value entry must hold the values in the same order and format as
        // this joined string, because the match is on the whole string. Only an empty property
        // list leaves the string empty; CurrentOptimize3GValue then keeps what an earlier call set.
        if (getCurrentValues.length() > 0) {
            String pvls[] = context.getResources().getStringArray(R.array.optmize3g_prop_value);
            int i = 0;
            for (i = 0; i < pvls.length; i++) {
                if (getCurrentValues.equals(pvls[i])) {
                    CurrentOptimize3GValue = i + 2; // Because the option starts "2".
                    break;
                }
            }
            // The loop ends with i equal to the array length only when no preset matched, which
            // sets -1. Example: with three presets and the joined text equal to the second, i
            // stops at 1 and the value becomes 3.
            if (i >= pvls.length)
                CurrentOptimize3GValue = -1;
        }
        // -----------------------------------------------------

        String opts[] = context.getResources().getStringArray(R.array.optmize3g_option);
        // Button ids and tags are the option index, so option i is preselected when
        // CurrentOptimize3GValue equals i. A match on preset 0 checks the third button, and -1
        // checks none.
        if (opts != null) {
            for (int i = 0; i < opts.length; i++) {
                RadioButton radio = new RadioButton(context);
                radio.setId(i);
                radio.setTag(i);
                radio.setText(opts[i]);
                radio.setTextSize(18);
                if (CurrentOptimize3GValue == i)
                    radio.setChecked(true);
                rdGroup.addView(radio);
            }
        }

        netBuilder = new AlertDialog.Builder(context);
        netBuilder.setView(layoutPub);
        netDialog = netBuilder.create();

        // The change listener is attached after the preselection, so only a user choice triggers
        // it. Picking option 1 closes this dialog at once and opens the network dialog without
        // waiting for OK.
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rdGrp, int id) {
                RadioButton selradio = (RadioButton) layoutPub.findViewById(id);
                if (selradio != null) {
                    if (Integer.parseInt(selradio.getTag().toString()) == 1) {
                        netDialog.dismiss();
                        NetworkDialog(getCurrentValues, Main.mainLayoutView);
                    }
                }
            }
        });

        // The title, the buttons and the dialog appear only when the option array produced at
        // least one button; otherwise nothing is shown.
        if (rdGroup.getChildCount() > 0) {
            netDialog.setTitle(context.getString(R.string.etc_msg_800));
            netDialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            RadioButton selradio = (RadioButton) layoutPub.findViewById(rdGroup.getCheckedRadioButtonId());
                            if (selradio != null) {
                                // Option 1 repeats the network hand-off; choosing the option
                                // already in effect only shows etc_msg_D17; any other choice goes
                                // to the confirm dialog. Example: with the first preset in effect
                                // (value 2), OK on button 2 shows the message and OK on button 3
                                // confirms preset index 1.
                                int sltIdx = Integer.parseInt(selradio.getTag().toString());
                                if (sltIdx == 1) {
                                    netDialog.dismiss();
                                    NetworkDialog(getCurrentValues, Main.mainLayoutView);
                                } else {
                                    if (CurrentOptimize3GValue == sltIdx) {
                                        Main.OCOM.showAlert(R.string.etc_msg_D17);
                                    } else {
                                        Optimize3GDialogConfirm(sltIdx);
                                    }
                                }
                            }
                        }
                    }
            );
            netDialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            netDialog.show();

            if (CurrentOptimize3GValue == -1 && getCurrentValues.length() > 0) {
                // The current values match no preset: show them.
                String altmsg = context.getString(R.string.etc_msg_B00);
                String msg = "";
                String[] props = context.getResources().getStringArray(R.array.optmize3g_prop_name);
                // split drops trailing empty strings, so a joined text such as 1,0, yields two
                // values and only the first two properties are listed. The list replaces the
                // TWEAKVALUES token through replaceAll, which reads backslashes and dollar signs
                // in the replacement as special.
                String[] values = getCurrentValues.split(",");
                for (int j = 0; j < values.length; j++) {
                    msg += props[j] + "=" + values[j] + "\n";
                }
                altmsg = altmsg.replaceAll("TWEAKVALUES", msg) + "\n\n";
                Main.OCOM.showAlert(altmsg + context.getString(R.string.etc_msg_B01));
            }
        }
    }

    /**
     * Choice handed to the confirm dialog, kept static for its OK listener.
     */
    private static int SelectOptimize3GValue = 0;

    /**
     * jobflag is 0 or a preset option of at least 2. A preset lists its property values before
     * asking, while option 0 shows fixed texts. Any exception while building, such as an index
     * outside the preset array, is logged and shown as an alert. Example: jobflag 3 reads
     * optmize3g_prop_value entry 1 and pairs each comma-separated value with the property name at
     * the same position.
     */
    private static void Optimize3GDialogConfirm(int jobflag) {
        try {
            SelectOptimize3GValue = jobflag;

            String tit, msg;
            if (SelectOptimize3GValue != 0) {
                tit = context.getString(R.string.etc_msg_800);
                msg = "";
                String[] props = context.getResources().getStringArray(R.array.optmize3g_prop_name);
                String[] valueArr = context.getResources().getStringArray(R.array.optmize3g_prop_value);
                String[] values = valueArr[jobflag - 2].split(","); // Because the option starts "2".
                for (int j = 0; j < values.length; j++) {
                    msg += props[j] + "=" + values[j] + "\n";
                }
                msg += "\n" + context.getString(R.string.etc_msg_803);
            } else {
                tit = context.getString(R.string.etc_msg_801);
                msg = context.getString(R.string.etc_msg_802);
            }

            AlertDialog.Builder AB = new AlertDialog.Builder(context);
            AB.setTitle(tit);
            AB.setMessage(msg);
            AB.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The stored choice is applied only on OK; option 0 and the presets share this
                    // one call.
                    Main.OSYS.Optimize3GSetting(SelectOptimize3GValue, true, true);
                }
            });
            AB.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            Log.d(context.getString(R.string.logerrtag), e.toString());
            Main.OCOM.showAlert(e.toString());
        }
    }

    /**
     * Reached by code 111, the one tool action that runs without root or busybox; unlike the other
     * helpers, its class is opened through showPopUp.
     */
    private static void FlashlightDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.flashlight,
                (ViewGroup) vw.findViewById(R.id.flashlight_layout));
        Flashlight flashlight = new Flashlight(context, layoutPub);
        flashlight.showPopUp();
    }

    /**
     * Density read at opening and density chosen on OK, kept static for the OK listener.
     */
    private static String CurrentLCD = "";
    private static String SelectedLCD = "";

    /**
     * Radio-button density picker: it lists 160 to 420 DPI in steps of 10, twenty-seven buttons
     * whose id and tag are the number, and writes the chosen value into the build property file
     * through setSystemValue.
     */
    private static void LCDDensityDialogOLD(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.spinnerdynamic300,
                (ViewGroup) vw.findViewById(R.id.spinner_dynamic_layout_300));
        rdGroup = (RadioGroup) layoutPub.findViewById(R.id.radioGroup);

        // If reading the property fails, CurrentLCD keeps the value left by an earlier call,
        // initially empty.
        try {
            CurrentLCD = Main.OCOM.ExcuteProcessResult("getprop " + context.getString(R.string.C_BUILD_PROP_LCD_HEADER));
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean hasNoMsg = true;
        for (int i = 160; i <= 420; i = i + 10) {
            RadioButton radio = new RadioButton(context);
            radio.setId(i);
            radio.setTag(i + "");
            radio.setText(i + " DPI");
            radio.setTextSize(15);
            // A current value equal to a button's number checks that button and clears hasNoMsg.
            if (CurrentLCD.equals(i + "")) {
                radio.setChecked(true);
                hasNoMsg = false;
            }
            rdGroup.addView(radio);
        }
        TextView tv = (TextView) layoutPub.findViewById(R.id.infotext);
        tv.setText(R.string.lcddensitymessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layoutPub);
        AlertDialog dialog = builder.create();
        dialog.setTitle(context.getString(R.string.lcddensitydialog));
        dialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RadioButton selradio = (RadioButton) layoutPub.findViewById(rdGroup.getCheckedRadioButtonId());
                        SelectedLCD = selradio.getTag().toString();
                        if (CurrentLCD.equals(SelectedLCD))
                            Main.OCOM.showAlert(R.string.etc_msg_D17);
                        else
                            Main.OSYS.setSystemValue(R.string.C_BUILD_PROP_FILE, R.string.C_BUILD_PROP_LCD_HEADER, SelectedLCD, true, true);
                    }
                }
        );
        dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();

        // After the dialog opens, a current value outside the list, such as 480 or 165, is
        // reported through etc_msg_D18 with VALUE replaced by it; an empty value shows no notice.
        if (hasNoMsg && !CurrentLCD.equals("")) {
            Main.OCOM.showAlert(context.getString(R.string.etc_msg_D18).replaceAll("VALUE", CurrentLCD));
        }
    }

    private static String CurrentWiFiNValue = "";
    private static String SelectedWiFiNValue = "";

    /**
     * Reads the first character of the C_TIWLAN_NMODE_HEADER entry in C_TIWLAN_INI_FILE and lets
     * the user pick another value from the radio buttons declared in the layout, whose tags hold
     * the values to write.
     */
    private static void WiFiNModeChangeDialog(View vw) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutPub = inflater.inflate(R.layout.wifinmodechange,
                (ViewGroup) vw.findViewById(R.id.wifinmodechange_layout));

        rdGroup = (RadioGroup) layoutPub.findViewById(R.id.radioGroupLCD);

        try {
            // substring(0, 1) keeps one character. A null or empty result throws, the catch
            // swallows it, and CurrentWiFiNValue keeps the value from an earlier call, initially
            // empty.
            CurrentWiFiNValue = Main.OSYS.getSystemValue(R.string.C_TIWLAN_INI_FILE, R.string.C_TIWLAN_NMODE_HEADER).substring(0, 1);
        } catch (Exception e1) {
        }

        if (CurrentWiFiNValue == null || CurrentWiFiNValue.equals(""))
            Main.OCOM.showAlert(context.getString(R.string.wifinmodealert));
        else {
            try {

                // The buttons come from the layout, not from code. Their tags are compared as text
                // with the current value and the first match is checked; a child without a tag
                // throws and ends the search with no button checked.
                for (int i = 0; i < rdGroup.getChildCount(); i++) {
                    if (rdGroup.getChildAt(i).getTag().toString().equals(CurrentWiFiNValue)) {
                        RadioButton selectedRB = (RadioButton) layoutPub.findViewById(rdGroup.getChildAt(i).getId());
                        selectedRB.setChecked(true);
                        break;
                    }
                }
            } catch (Exception e) {

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(layoutPub);

            AlertDialog dialog = builder.create();
            dialog.setTitle(context.getString(R.string.wifinmodedialog));
            dialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Returns with no change when nothing is checked. Choosing the current
                            // value only shows etc_msg_D17; any other tag is written through
                            // setSystemValue.
                            RadioButton selradio = (RadioButton) layoutPub.findViewById(rdGroup.getCheckedRadioButtonId());
                            if (selradio == null)
                                return;
                            SelectedWiFiNValue = selradio.getTag().toString();
                            if (CurrentWiFiNValue.equals(SelectedWiFiNValue))
                                Main.OCOM.showAlert(R.string.etc_msg_D17);
                            else
                                Main.OSYS.setSystemValue(R.string.C_TIWLAN_INI_FILE, R.string.C_TIWLAN_NMODE_HEADER, SelectedWiFiNValue, true, true);
                        }
                    }
            );
            dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    /**
     * Confirmation only: the cache deletion runs on OK. It needs no tab view, so it works before
     * any tab has been built; errors while building the dialog are logged and shown as an alert.
     */
    private static void DalvikCacheDialog() {
        try {
            AlertDialog.Builder AB = new AlertDialog.Builder(context);
            AB.setTitle(context.getString(R.string.dalvikcachedialog));
            AB.setMessage(context.getString(R.string.dalvikcachemessage));
            AB.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Main.OSYS.ExcuteDalvikCacheDelete(true);
                }
            });
            AB.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            Log.d(context.getString(R.string.logerrtag), e.toString());
            Main.OCOM.showAlert(e.toString());
        }
    }

    /**
     * One pager page. Its view is stored in the shared layoutView slot for its section number so
     * MainMenuAction can use it as an inflation parent. The empty public constructor lets the
     * framework recreate the fragment, which keeps its state in the arguments bundle.
     */
    public static class SectionFragment extends Fragment {

        /**
         * Bundle key for the tab position written in getItem.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        public SectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The section number equals the tab position given in getItem and selects which layout
            // and menu array are built.
            int tabIndex = getArguments().getInt(ARG_SECTION_NUMBER);
            // Used only by the default branch, for positions above 5.
            TextView textView = new TextView(getActivity());

            try {
                switch (tabIndex) {
                    case 0:
                        layoutView[tabIndex] = inflater.inflate(R.layout.main_about,
                                (ViewGroup) container.findViewById(R.id.MainAboutLayout));
                        TextView atv = (TextView) layoutView[tabIndex].findViewById(R.id.abouttext);
                        // The about text holds a placeholder token that is replaced by the word
                        // Version and Common.VersionStr.
                        atv.setText(atv.getText().toString().replaceAll("ANDROMIZERVERSION", "Version " + Common.VersionStr));

                        TextView atv1 = (TextView) layoutView[tabIndex].findViewById(R.id.abouttitle);
                        // The title color depends on whether the package name equals the fixed
                        // name, the same test as the gate in MainMenuAction.
                        if (Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
                            atv1.setTextColor(Color.parseColor("#FF5E00"));
                        } else
                            atv1.setTextColor(Color.parseColor("#E4F7BA"));
                        break;
                    case 1:
                        layoutView[tabIndex] = inflater.inflate(R.layout.main_listview1,
                                (ViewGroup) container.findViewById(R.id.MainListLayout1));
                        String[] menuitems = getResources().getStringArray(R.array.customitem);
                        ArrayList<ListMenuItem> menuItem = new ArrayList<ListMenuItem>();
                        // Each menu entry is split at fixed positions: characters 0 to 2 become
                        // the code passed to MainMenuAction, character 3 is skipped, and the rest
                        // becomes the label after a leading space. Example: an entry made of 104,
                        // a separator and a label gives code 104 and a label of a space plus that
                        // text. An entry shorter than four characters throws, which ends the tab
                        // build through the catch below.
                        for (int i = 0; i < menuitems.length; i++) {
                            ListMenuItem mi = null;
                            // Entries 0 to 2 get icon08 and the rest icon04. Entry 11 is added
                            // only when Build.BRAND equals one fixed brand without regard to case;
                            // elsewhere mi stays null and the null check below skips it.
                            if (i <= 2) {
                                mi = new ListMenuItem(R.drawable.icon08, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            } else {
                                if (i == 11) {
                                    if (Build.BRAND.equalsIgnoreCase("samsung"))
                                        mi = new ListMenuItem(R.drawable.icon04, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                                } else
                                    mi = new ListMenuItem(R.drawable.icon04, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            }
                            if (mi != null) menuItem.add(mi);
                        }
                        // The adapter receives the shared static context rather than the
                        // fragment's activity.
                        MenuListAdapter mAdapter = new MenuListAdapter(context, R.layout.listmenu, menuItem);
                        ListView MenuList = (ListView) layoutView[tabIndex].findViewById(R.id.listView1);
                        MenuList.setAdapter(mAdapter);
                        MenuList.setOnItemClickListener(MenuOnItemClickListener);
                        break;
                    case 2:
                        layoutView[tabIndex] = inflater.inflate(R.layout.main_listview2,
                                (ViewGroup) container.findViewById(R.id.MainListLayout2));
                        menuitems = getResources().getStringArray(R.array.toolsitem);
                        menuItem = new ArrayList<ListMenuItem>();
                        for (int i = 0; i < menuitems.length; i++) {
                            ListMenuItem mi;
                            // On this tab entries 0 to 8 use icon08 and the rest icon04; every
                            // entry is added.
                            if (i <= 8) {
                                mi = new ListMenuItem(R.drawable.icon08, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            } else mi = new ListMenuItem(R.drawable.icon04, " " +
                                    menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            menuItem.add(mi);
                        }
                        mAdapter = new MenuListAdapter(context, R.layout.listmenu, menuItem);
                        MenuList = (ListView) layoutView[tabIndex].findViewById(R.id.listView2);
                        MenuList.setAdapter(mAdapter);
                        MenuList.setOnItemClickListener(MenuOnItemClickListener);
                        break;
                    case 3:
                        layoutView[tabIndex] = inflater.inflate(R.layout.main_listview3,
                                (ViewGroup) container.findViewById(R.id.MainListLayout3));
                        menuitems = getResources().getStringArray(R.array.specitem);
                        // specitem_manuf and specitem_models run parallel to specitem and need at
                        // least as many entries. An entry is kept when its manufacturer text
                        // contains Build.MANUFACTURER, ignoring case, and the device model
                        // contains one of its comma-separated model names.
                        String[] dmanuf = getResources().getStringArray(R.array.specitem_manuf);
                        String[] dmodel = getResources().getStringArray(R.array.specitem_models);
                        menuItem = new ArrayList<ListMenuItem>();
                        for (int i = 0; i < menuitems.length; i++) {
                            // indexOf makes this a substring test, so an empty manufacturer
                            // matches every entry. If the manufacturer matches but no model does,
                            // the entry is dropped and the ALL branch is not tried.
                            if (dmanuf[i].toUpperCase().indexOf(Build.MANUFACTURER.toUpperCase()) >= 0) {
                                String[] modelArr = dmodel[i].split(",");
                                for (int j = 0; j < modelArr.length; j++) {
                                    if (Build.MODEL.toUpperCase().indexOf(modelArr[j].toUpperCase()) >= 0) {
                                        ListMenuItem mi;
                                        // Entries 0, 1 and 7 to 11 use icon08; the others use
                                        // icon04.
                                        if (i <= 1 || (i >= 7 && i <= 11))
                                            mi = new ListMenuItem(R.drawable.icon08, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                                        else
                                            mi = new ListMenuItem(R.drawable.icon04, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                                        menuItem.add(mi);
                                        // Stopping at the first matching model adds each entry at
                                        // most once.
                                        break;
                                    }
                                }
                            } else {
                                // Entries whose manufacturer text is ALL are added on every device
                                // whose manufacturer name is not contained in that text.
                                if (dmanuf[i].equalsIgnoreCase("ALL")) {
                                    ListMenuItem mi;
                                    if (i <= 1 || (i >= 7 && i <= 11))
                                        mi = new ListMenuItem(R.drawable.icon08, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                                    else
                                        mi = new ListMenuItem(R.drawable.icon04, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                                    menuItem.add(mi);
                                }
                            }
                        }
                        mAdapter = new MenuListAdapter(context, R.layout.listmenu, menuItem);
                        MenuList = (ListView) layoutView[tabIndex].findViewById(R.id.listView3);
                        MenuList.setAdapter(mAdapter);
                        MenuList.setOnItemClickListener(MenuOnItemClickListener);
                        break;
                    case 4:
                        // Records in Common that position 4 holds this list.
                        Common.RecoveryTab_TWRP = 4;
                        layoutView[tabIndex] = inflater.inflate(R.layout.main_listview4,
                                (ViewGroup) container.findViewById(R.id.MainListLayout4));
                        menuitems = getResources().getStringArray(R.array.twrpitem);
                        menuItem = new ArrayList<ListMenuItem>();
                        for (int i = 0; i < menuitems.length; i++) {
                            ListMenuItem mi;
                            if (i <= 3) {
                                mi = new ListMenuItem(R.drawable.icon08, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            } else mi = new ListMenuItem(R.drawable.icon04, " " +
                                    menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            menuItem.add(mi);
                        }
                        // Tabs 4 and 5 use the listmenu3 row layout instead of listmenu.
                        mAdapter = new MenuListAdapter(MainSectionsPagerAdapter.context, R.layout.listmenu3, menuItem);
                        MenuList = (ListView) layoutView[tabIndex].findViewById(R.id.listView4);
                        MenuList.setAdapter(mAdapter);
                        MenuList.setOnItemClickListener(MenuOnItemClickListener);
                        break;
                    case 5:
                        // Records in Common that position 5 holds this list.
                        Common.RecoveryTab_Philz = 5;
                        layoutView[tabIndex] = inflater.inflate(R.layout.main_listview5,
                                (ViewGroup) container.findViewById(R.id.MainListLayout5));
                        menuitems = getResources().getStringArray(R.array.philzitem);
                        menuItem = new ArrayList<ListMenuItem>();
                        for (int i = 0; i < menuitems.length; i++) {
                            ListMenuItem mi;
                            if (i <= 3) {
                                mi = new ListMenuItem(R.drawable.icon08, " " + menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            } else mi = new ListMenuItem(R.drawable.icon04, " " +
                                    menuitems[i].substring(4), menuitems[i].substring(0, 3), Main.DefaultColor, tabIndex);
                            menuItem.add(mi);
                        }
                        mAdapter = new MenuListAdapter(MainSectionsPagerAdapter.context, R.layout.listmenu3, menuItem);
                        MenuList = (ListView) layoutView[tabIndex].findViewById(R.id.listView5);
                        MenuList.setAdapter(mAdapter);
                        MenuList.setOnItemClickListener(MenuOnItemClickListener);
                        break;
                    // Positions beyond 5 show a fixed centered text view instead of a menu.
                    default:
                        textView.setGravity(Gravity.CENTER);
                        textView.setText("Working ready! Please, wait.\n\nGood luck with Abyss Kernel!");
                        layoutView[tabIndex] = textView;
                        break;
                }
            } catch (Exception e)
            {
                // Failures while building a tab are only printed; the slot then holds whatever was
                // assigned before the failure, possibly null, and that value is returned.
                e.printStackTrace();
            }
            // Returning the stored view keeps the slot and the fragment's view the same object,
            // which the dialog helpers rely on when they look up their containers.
            return layoutView[tabIndex];
        }
    }
}
