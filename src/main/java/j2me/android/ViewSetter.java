/*
 * Runnable posted to the UI thread by showView. It records the view as the current one and
 * installs it as the activity's content, printing any exception instead of throwing it.
 */
package j2me.android;

import android.view.View;

class ViewSetter implements Runnable {
    final J2MEProxy owner;
    final View view;
    ViewSetter(J2MEProxy aOwner, View aView) {
            owner = aOwner;
            view = aView;
    }
                
    @Override
    public void run() {
                try {
                        J2MEProxy.currentView = view;
                        owner.setContentView(view);
                        
                } catch (Exception e) {
                        e.printStackTrace();
                }
            }
};
