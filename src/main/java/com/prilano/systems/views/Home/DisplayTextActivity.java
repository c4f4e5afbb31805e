package com.prilano.systems.views.Home;

import android.content.Intent;
import android.os.Bundle;

import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.ThirdAct.ContenidoAct;

/**
 * Entry of a tapped guide item (home rows and search): opens the item's page, whose node is the
 * item's node id (its path), and closes.
 */
public class DisplayTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ContenidoAct.class);
        intent.putExtra("rutaNodoAMostrar", getIntent().getStringExtra("nodeId"));
        startActivity(intent);
        finish();
    }
}
