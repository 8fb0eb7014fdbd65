/*
 * Maps layout resource ids to generated data-binding classes for six layouts. A static table turns
 * each layout id into an index from 1 to 6. getDataBinder checks the root view's tag against that
 * layout's expected "layout/<name>_0" string before building the binding, and returns null for
 * layouts it does not know. collectDependencies names two further mappers, the library's base
 * adapters and another package's, for lookups this one leaves unanswered.
 */
package com.brivono.lenel.omc;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.ActivityAuthLoginBindingImpl;
import databinding.ActivityAuthorizeEulaBindingImpl;
import databinding.ActivityCumulusLoginBindingImpl;
import databinding.ActivityMobileNumberVerificationBindingImpl;
import databinding.ActivitySettingsCloudConnectBindingImpl;
import databinding.HeaderRowBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * SparseIntArray.get yields 0 for an absent key, which is why the indices start at 1: 0 means
     * the layout is not in this table.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(6);

    static {
        layoutIds.put(R.layout.activity_auth_login, 1);
        layoutIds.put(R.layout.activity_authorize_eula, 2);
        layoutIds.put(R.layout.activity_cumulus_login, 3);
        layoutIds.put(R.layout.activity_mobile_number_verification, 4);
        layoutIds.put(R.layout.activity_settings_cloud_connect, 5);
        layoutIds.put(R.layout.header_row, 6);
    }

    @Override
    public List collectDependencies() {
        ArrayList list = new ArrayList<>(2);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        list.add(new com.elvador.ualframework.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int internalResId) {
        // For example, a layout id from another module reads as 0, skips the switch and returns
        // null so other mappers can try it.
        int id = layoutIds.get(internalResId);
        if (id > 0) {
            Object tag = view.getTag();
            // A known layout inflated without a tag fails outright. A tag that differs from the
            // expected string throws IllegalArgumentException naming the tag received.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (id) {
                case 1: {
                    if ("layout/activity_auth_login_0".equals(tag)) {
                        return new ActivityAuthLoginBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_auth_login is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/activity_authorize_eula_0".equals(tag)) {
                        return new ActivityAuthorizeEulaBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_authorize_eula is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/activity_cumulus_login_0".equals(tag)) {
                        return new ActivityCumulusLoginBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_cumulus_login is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/activity_mobile_number_verification_0".equals(tag)) {
                        return new ActivityMobileNumberVerificationBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_mobile_number_verification is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/activity_settings_cloud_connect_0".equals(tag)) {
                        return new ActivitySettingsCloudConnectBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_settings_cloud_connect is invalid. Received: " + tag);
                }
                case 6: {
                    if ("layout/header_row_0".equals(tag)) {
                        return new HeaderRowBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for header_row is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int internalResId) {
        if (views != null && views.length != 0) {
            if (layoutIds.get(internalResId) > 0 && views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
