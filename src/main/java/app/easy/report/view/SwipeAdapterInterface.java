/*
 * Maps each adapter position to the resource id of its swipe layout.
 */
package app.easy.report.view;

public interface SwipeAdapterInterface {

    public int getSwipeLayoutResourceId(int position);

}
