package miuix.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.view.SupportMenuInflater;

import java.util.Map;

import miuix.appcompat.R;
import miuix.appcompat.internal.view.menu.MenuBuilder;
import miuix.appcompat.view.menu.HyperMenuAdapter;
import miuix.appcompat.view.menu.HyperMenuInflater;

public class HyperPopupMenu {
    private HyperPopupWindow mHyperPopupWindow;
    private HyperMenuAdapter mAdapter;
    private final Context mContext;
    private final MenuBuilder mMenu;
    private final View mAnchor;

    private Map<Integer, Boolean> mPrimaryPreCheckedMap;
    private Map<Integer, Boolean[]> mSecondaryPreCheckedMap;

    public HyperPopupMenu(Context context, View anchor) {
        this(context, anchor, 0);
    }

    /**
     * A theme of 0 is resolved from miuiPopupTheme in miuiPopupMenuStyle. If that is also 0, the
     * plain context is used.
     */
    public HyperPopupMenu(Context context, View anchor, int theme) {
        if (theme == 0) {
            TypedArray a = context.obtainStyledAttributes(null, R.styleable.miuiPopupMenu,
                    R.attr.miuiPopupMenuStyle, 0);
            try {
                theme = a.getResourceId(R.styleable.miuiPopupMenu_miuiPopupTheme, 0);
            } finally {
                a.recycle();
            }
        }

        if (theme != 0) {
            mContext = new ContextThemeWrapper(context, theme);
        } else {
            mContext = context;
        }
        mAnchor = anchor;
        mMenu = new MenuBuilder(mContext);

        // The window gets the caller's context, while the menu and adapter get the themed one.
        mHyperPopupWindow = new HyperPopupWindow(context);
    }

    private MenuInflater getHyperMenuInflater() {
        return new HyperMenuInflater(mContext);
    }

    private MenuInflater getDefaultMenuInflater() {
        return new SupportMenuInflater(mContext);
    }

    /**
     * Takes effect only on the next inflate, which hands the map to the new adapter. An adapter
     * that already exists never sees it.
     */
    public void preCheckPrimaryItem(Map<Integer, Boolean> checkedHashMap) {
        mPrimaryPreCheckedMap = checkedHashMap;
    }

    public void preCheckSecondaryItem(Map<Integer, Boolean[]> checkedHashMap) {
        mSecondaryPreCheckedMap = checkedHashMap;
    }

    /**
     * Does nothing until inflate has created an adapter.
     */
    public void savePrimaryCheckedMap(final Map<Integer, Boolean> checkedHashMap) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.copyPrimaryCheckedData(checkedHashMap);
    }

    public void saveSecondaryCheckedMap(final Map<Integer, Boolean[]> checkedHashMap) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.copySecondaryCheckedData(checkedHashMap);
    }

    /**
     * Returns the Menu object associated with this PopupMenu. Populate the
     * Menu with your desired items, then call {@link #show()} to show the
     * PopupMenu.
     *
     * @return the Menu associated with this PopupMenu.
     */

    public Menu getMenu() {
        return mMenu;
    }

    /**
     * Inflate an XML menu resource into the underlying Menu using the
     * {@link HyperMenuInflater}.
     *
     * @param menuRes        A menu resource to inflate.
     * @param useCustomProps Passed to the adapter when it is updated with the menu.
     */
    public void inflate(int menuRes, boolean useCustomProps) {
        // Inflating again adds items to the same menu and replaces the adapter, dropping its
        // checked state.
        getHyperMenuInflater().inflate(menuRes, mMenu);
        mAdapter = new HyperMenuAdapter(mContext);
        mAdapter.preCheckPrimaryItem(mPrimaryPreCheckedMap);
        mAdapter.preCheckSecondaryItem(mSecondaryPreCheckedMap);
        mAdapter.update(mMenu, useCustomProps);
    }

    /**
     * Inflate an XML menu resource into the underlying Menu.
     *
     * @param menuRes A menu resource to inflate.
     */
    public void inflate(int menuRes) {
        getDefaultMenuInflater().inflate(menuRes, mMenu);
        mAdapter = new HyperMenuAdapter(mContext);
        mAdapter.preCheckPrimaryItem(mPrimaryPreCheckedMap);
        mAdapter.preCheckSecondaryItem(mSecondaryPreCheckedMap);
        mAdapter.update(mMenu);
    }

    public boolean notifyDataChanged() {
        if (mAdapter == null || mMenu == null) {
            return false;
        }
        // Always uses the update without useCustomProps, even after inflate(menuRes, true).
        // Returns false before any inflate.
        mAdapter.update(mMenu);
        return true;
    }

    /**
     * Shows the popup menu at the anchor view.
     */
    public void show() {
        // inflate must run first; otherwise the adapter passed here is null.
        mHyperPopupWindow.setAdapter(mAdapter);
        mHyperPopupWindow.show(mAnchor);
    }

    /**
     * Register a callback to be invoked when a menu item is clicked.
     *
     * @param listener the callback to be invoked.
     * @see HyperPopupWindow.OnMenuItemClickListener
     */
    public void setOnMenuItemClickListener(HyperPopupWindow.OnMenuItemClickListener listener) {
        mHyperPopupWindow.setOnMenuItemClickListener(listener);
    }

    /**
     * Register a callback to be invoked when the menu is dismissed.
     *
     * @param listener The {@link PopupWindow.OnDismissListener} to use.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mHyperPopupWindow.setOnDismissListener(listener);
    }
}
