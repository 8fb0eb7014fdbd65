/*
 * Maps layout resource ids to their generated data-binding classes for three layouts, checking
 * each inflated view's tag before creating a binding. A static table turns a resource id into a
 * private layout constant, and the single-view getDataBinder switches on that constant.
 * Dependencies are handed off to the base-adapters mapper.
 */
package com.elvador.ualframework;

import app.auth.ual.ResourceIds;

import databinding.ActivitySsoManagerBindingImpl;
import databinding.ActivityTestBindingImpl;
import databinding.FwCustomProgressBarBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The constants start at 1 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder treats 0 as an unknown layout.
     */
    private static final int LAYOUT_ACTIVITYSSOMANAGER = 1;

    private static final int LAYOUT_ACTIVITYTEST = 2;

    private static final int LAYOUT_FWCUSTOMPROGRESSBAR = 3;

    /**
     * Sized for the three layouts registered below.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        // The keys are the ids exposed by ResourceIds; loginLayout is the layout UALSSOManager
        // inflates.
        layoutIds.put(ResourceIds.loginLayout, LAYOUT_ACTIVITYSSOMANAGER);
        layoutIds.put(ResourceIds.ssoLayout, LAYOUT_ACTIVITYTEST);
        layoutIds.put(ResourceIds.progressLayout, LAYOUT_FWCUSTOMPROGRESSBAR);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
            View view, int layoutId) {
        // An unregistered layoutId looks up as 0, fails the check and ends in the null return.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // The view must carry a tag equal to the expected "layout/..._0" string. A missing tag
            // throws RuntimeException, and a different tag throws IllegalArgumentException naming
            // the tag received.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYSSOMANAGER: {
                    if ("layout/activity_sso_manager_0".equals(tag)) {
                        return new ActivitySsoManagerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_sso_manager is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYTEST: {
                    if ("layout/activity_test_0".equals(tag)) {
                        return new ActivityTestBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_test is invalid. Received: " + tag);
                }
                case  LAYOUT_FWCUSTOMPROGRESSBAR: {
                    if ("layout/fw_custom_progress_bar_0".equals(tag)) {
                        return new FwCustomProgressBarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fw_custom_progress_bar is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
        View[] views, int layoutId) {
        // A null or empty array gives null. For a registered layout, only the first view is
        // required to carry a tag, and because no case builds a binding the result is null.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
