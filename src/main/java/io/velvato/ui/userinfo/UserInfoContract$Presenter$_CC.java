/*
 * Casts the given object to the view type and passes it to setView.
 */
package io.velvato.ui.userinfo;

public final class UserInfoContract$Presenter$_CC {
    public static void $default$setView (UserInfoContract.Presenter $this,Object view){$this.setView(( UserInfoContract.View ) view);}
}
