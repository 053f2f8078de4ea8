package com.fennotro;

import android.content.Intent;

public final class ExitToHomeListener implements le.c_2.a_2 {
    public final HomeActivity activity;

    public ExitToHomeListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void a(le.c_2 dialog) {
        dialog.a();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finish();
        System.exit(0);
    }
}
