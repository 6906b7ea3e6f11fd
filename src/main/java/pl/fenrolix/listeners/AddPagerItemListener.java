/*
 * Callback pair that hands a DashboardPagerItem over to be added or removed.
 */
package pl.fenrolix.listeners;

import pl.fenrolix.adapters.DashboardPagerItem;

public interface AddPagerItemListener {
    public void addItem(DashboardPagerItem item);
    public void removeItem(DashboardPagerItem item);
}
