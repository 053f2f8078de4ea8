/*
 * Hosts the e-commerce screen. onCreate loads EcommerceFragmentNew into the fragment frame and
 * stores the navigation drawer and its view in static fields. Up and Back both close the start
 * drawer when it is open, and otherwise finish the activity.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.fennotro.bvmpe.R;
import com.fennotro.ui.EcommerceFragmentNew;

public class EcommerceActivity extends AppCompatActivity {

    /**
     * Static, so these fields refer to the views of the most recently created instance of this
     * activity.
     */
    public static NavigationView navigationView;

    public static DrawerLayout drawerLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce);

        getSupportActionBar().setTitle(R.string.ecommerce);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.nav_drawer_view);

        drawerLayout = findViewById(R.id.drawer_layout);

        EcommerceFragmentNew fragment = new EcommerceFragmentNew();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_frame, fragment, "EcommerceFragmentNew");
        // The transaction is added to the back stack, but onBackPressed never calls through to the
        // superclass. Back therefore finishes the activity instead of popping the fragment.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            finish();
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            finish();
        }
    }
}
