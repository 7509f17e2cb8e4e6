/*
 * Contract for holding a QuickAction and dismissing it on request.
 */
package ie.velvinor.lx.widgets;

public interface QuickActionWrapper {

    void setQuickAction(QuickAction quickAction);
    void dismiss();
}
