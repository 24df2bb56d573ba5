/*
 * Callback that refills its UserInfoDialog's views from UserInfo when a user-info request
 * succeeds; status codes and failures are ignored.
 */
package app.ui.dialogs;

import app.config.ResultCallback;

public class UserInfoRefresher implements ResultCallback {
    public final UserInfoDialog owner;
    public UserInfoRefresher(UserInfoDialog owner) {
        this.owner = owner;
    }
    @Override
    public void onStatus(int code) {
    }
    @Override
    public void onResult(boolean isSuccess) {
        if(isSuccess){
            owner.fillUserInfo();
        }
    }
};
