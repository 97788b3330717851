/* Stand-in for com.tapjoy.TapjoyViewNotifier: told when a Tapjoy view (0 = offer wall) opens and closes. */
package com.tapjoy;

public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewDidOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidClose(int viewType);
}
