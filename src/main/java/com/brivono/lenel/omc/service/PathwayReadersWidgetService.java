/*
 * Supplies the home-screen widget's collection rows by returning a WidgetViewFactory built from
 * the application context and the request intent.
 */
package com.brivono.lenel.omc.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widget.WidgetViewFactory;

public class PathwayReadersWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewFactory(this.getApplicationContext(), intent);
    }
}
