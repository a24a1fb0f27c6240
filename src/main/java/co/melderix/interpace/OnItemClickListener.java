/*
 * Callback that receives an item View through onItemClick.
 */
package co.melderix.interpace;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View itemView);
}
