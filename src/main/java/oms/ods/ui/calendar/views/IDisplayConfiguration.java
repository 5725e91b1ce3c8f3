package oms.ods.ui.calendar.views;

/**
 * Display settings that Operator holds for the views; the views read none yet.
 */
public interface IDisplayConfiguration {
}
