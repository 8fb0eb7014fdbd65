/*
 * Supplies the widget's views: each request gets a FavouriteReadersWidgetFactory built from the
 * application context and that request's intent.
 */
package com.brivono.lenel.omc.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widget.FavouriteReadersWidgetFactory;

public class FavouriteReadersWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new FavouriteReadersWidgetFactory(this.getApplicationContext(), intent);
    }
}
