/*
 * Configures the shared about screen by supplying the logo, a tutorial fragment and the
 * requirement page name, and returns null for the hooks it does not fill. After the base class
 * sets up the view, init hides branding for two package names, listens for taps on the version
 * text and limits which about items appear.
 */
package com.zendavel.qfilehd.activity.aboutqfile;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.welcomepage.TutorialFragment;
import com.lanmetro.base.ui.activity.about.QBU_AboutFragment;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

public class AboutFragment extends QBU_AboutFragment {
    private static int nClickCounter = 0;
    private static String CHANGELINE = "\\n";

    @Override
    protected int getLogoId(){
        return com.zendavel.qfile.R.drawable.ic_about_logo;
    }

    @Override
    protected Fragment getSoftwareUpdateFragment(){
        return null;
    }

    @Override
    protected Fragment getTutorialFragment(){
        return new TutorialFragment();
    }

    @Override
    protected String getRequirementFileName(){
        return "requirement.html";
    }

    @Override
    protected String getDisclaimerAppendString() {
        return null;
    }

    @Override
    protected Class<?> getTutorialClass() {
        return null;
    }

    @Override
    protected Class<?> getSoftwareUpdateClass() {
        return null;
    }

    private String getDisplayString(int topicID, int contentID) {
        String str = "";
        try {
            str = "?? " + getResources().getString(topicID) + getResources().getString(contentID);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return str;
    }
    @Override
    public void onClick(View v){
        super.onClick(v);
        v.getId();
    }

    @Override
    protected boolean init(ViewGroup rootView){
        super.init(rootView);
        try {
            // Rebranded builds hide the vendor disclaimer, about text and logo
            if (QCL_HelperUtil.getVlinkAppPackageName(getActivity()).equalsIgnoreCase("com.fujitsu.nasexplorer") || QCL_HelperUtil.getVlinkAppPackageName(getActivity()).equalsIgnoreCase("com.mynasapp.genericqfile")) {
                rootView.findViewById(R.id.qbu_IDTV_DISCLAIMER).setVisibility(View.GONE);
                rootView.findViewById(R.id.qbu_IDTV_ABOUT_QNAP).setVisibility(View.GONE);
                rootView.findViewById(R.id.qbu_about_ll_logo).setVisibility(View.GONE);
            }
            // Taps on the version text reach onClick, which forwards them to the base class.
            rootView.findViewById(R.id.qbu_IDTV_Version).setOnClickListener(this);
            int[] itemArray = new int[]{-1003, -1005};
            setAboutItemsSupported(itemArray);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

}
