package app.easy.report.view;

import java.util.List;

/**
 * Tracks which list positions and swipe layouts are currently open, under the mode returned by
 * getMode.
 */
public interface SwipeItemMangerInterface {

    public void openItem(int position);

    public void closeItem(int position);

    /**
     * Closes every open layout except the one given.
     */
    public void closeAllExcept(SwipeLayout layout);

    public List<Integer> getOpenItems();

    public List<SwipeLayout> getOpenLayouts();

    public void removeShownLayouts(SwipeLayout layout);

    /**
     * return the current mode.
     */
    public SwipeItemMangerImpl.Mode getMode();


    /**
     * set the current mode, {@link SwipeItemMangerImpl.Mode Mode}
     *
     * @param mode
     */
    public void setMode(SwipeItemMangerImpl.Mode mode);

    /**
     * @param position
     * @return whether the open status
     */
    public boolean isOpen(int position);


}
