/*
 * A plain ListActivity base that adds nothing beyond calling the superclass on create.
 */
package com.belvodex.fpxbgmusic.util;

import android.app.ListActivity;
import android.os.Bundle;

public class AbsSubListActivity extends ListActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
