/*
 * Lets an object hand out the Android View it holds.
 */
package views;

import android.view.View;

public interface ViewProvider {

    View getView();

}
