package com.fennotro;

public final class FinishHomeListener implements le.c_2.a_2 {
    public final HomeActivity activity;

    public FinishHomeListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void a(le.c_2 dialog) {
        dialog.a();
        if (activity.enabled) {
            activity.finish();
        }
    }
}
