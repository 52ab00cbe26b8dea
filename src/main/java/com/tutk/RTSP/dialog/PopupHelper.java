/*
 * Wraps a supplied ViewGroup in a PopupWindow through static factory methods. The latest window is
 * kept in a static field, so the static dismiss can close it from anywhere. Each factory creates a
 * throwaway helper and calls configure, which creates a window only for STATE_SHOW and
 * STATE_MULTI_SELECT. Every other action returns whatever the static field already holds, which
 * may be null or a window from an earlier call. createWithFlag also stores the selected position
 * and the application context in static fields.
 */
package com.tutk.RTSP.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashMap;

public class PopupHelper implements View.OnClickListener{

    /**
     * Set only by createWithFlag. It is static, so it keeps its value across helpers.
     */
    private static Context context;
    public boolean enabled=true;

    /**
     * Overwritten by every createWithFlag call, whichever helper is involved.
     */
    private static int selectedPosition = 0;
    /**
     * Action codes for configure; only STATE_SHOW and STATE_MULTI_SELECT produce a new window.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SHOW = 1;
    public static final int STATE_CHOOSE = 2;
    public static final int STATE_SELECT = 3;
    public static final int STATE_MULTI_SELECT = 4;
    public static final int STATE_FLAG = 5;
    public static final int STATE_LAST = 6;

    /**
     * Replaced on each new window without dismissing the previous one, so dismiss reaches only the
     * latest.
     */
    private static PopupWindow popupWindow;
    private int width = 0;
    private int height = 0;
    PopupHelper.PopupListener listener;
    private HashMap<Integer, Boolean> selections = new HashMap<Integer, Boolean>();

    private int mode = 0;

    /**
     * The context argument is ignored; per-popup state lives in the instance fields.
     */
    private PopupHelper(Context context) { }

    public static PopupWindow create(Context context, ViewGroup root){
        return new PopupHelper(context).createDefault(context, root);
    }

    /**
     * Passes mode -1, which is stored only when action is STATE_MULTI_SELECT.
     */
    public static PopupWindow createWithListener(Context context, ViewGroup root, PopupListener listener, int action, int option)
    {
        return new PopupHelper(context).configure(context, root, listener, action, option, -1);
    }

    /**
     * A null listener leaves this fresh helper's listener field null.
     */
    private PopupWindow configure(Context context, ViewGroup root, PopupListener listener, int action, int option, int mode) {
        switch (action)
        {
            case STATE_SHOW:
                popupWindow = new PopupWindow(root);
                if(listener != null) {
                    this.listener = listener;
                }
                break;
            case STATE_MULTI_SELECT:
                popupWindow = new PopupWindow(root);
                this.mode = mode;
                // Multi-select starts disabled and with no recorded selections.
                this.enabled = false;
                this.selections.clear();
                if (listener != null) {
                    this.listener = listener;
                }
                popupWindow.setWidth(width);
                popupWindow.setHeight(height);
                // With both outside-touchable and focusable set, an outside tap or Back closes the
                // window.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                break;
            case STATE_SELECT:
            case STATE_CHOOSE:
            case STATE_LAST:
            case STATE_FLAG:
            // Returns the existing static window unchanged, possibly null.
            default:
                break;
        }
        return popupWindow;
    }

    public static PopupWindow createWithFlag(Context context, ViewGroup root, PopupListener listener,
                                             int action, int option, int mode, int selectedPosition)
    {
        PopupHelper popupHelper = new PopupHelper(context);
        // Written before configure runs and shared with any other helper.
        PopupHelper.selectedPosition = selectedPosition;
        PopupHelper.context = context.getApplicationContext();
        return popupHelper.configure(context, root, listener, action, option, mode);
    }

    /**
     * Does nothing when no window has been created yet.
     */
    public static void dismiss(){
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    private PopupWindow createDefault(Context context, ViewGroup root){
        // STATE_SHOW builds a new window around root.
        return configure(context, root, null, STATE_SHOW, -1, -1);
    }

    @Override
    public void onClick(View v) {

    }

    public interface PopupListener {
        void onItemSelected(int selectedIndex);
        void onPopupShown(PopupWindow popupWindow);
        void onSelectionChanged(HashMap<Integer, Boolean> selections, int position);
        void onItemClicked(int position);
        void onPopupDismissed(PopupWindow popupWindow);
        void onItemLongClicked(int position);
        void onPopupUpdated(PopupWindow popupWindow);
        void onError(int optionID);
    }
}
