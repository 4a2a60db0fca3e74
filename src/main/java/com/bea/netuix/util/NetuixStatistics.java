/*
 * Holds one process-wide set of named statistics collectors, one per measured activity; callers
 * get it from getInstance and add samples to the public fields. Each collector synchronizes on
 * itself, so threads can add samples without further locking.
 */
package com.bea.netuix.util;

import com.bea.p13n.util.debug.Debug;

/**
 * Timing and size statistics of control tree creation and the lifecycle stages. Collected only
 * while the debug category of this class is on.
 */
public class NetuixStatistics {
    public static final Debug DEBUG = Debug.getInstance(NetuixStatistics.class);
    /**
     * Created eagerly at class load, so getInstance needs no locking and always returns the same
     * object.
     */
    private static final NetuixStatistics INSTANCE = new NetuixStatistics();

    public final StatisticsCollector metaControlTreeCreationTimes = new StatisticsCollector("metaControlTreeCreationTimes");
    public final StatisticsCollector uiControlTreeCreationTimes = new StatisticsCollector("uiControlTreeCreationTimes");
    public final StatisticsCollector controlTreeSizes = new StatisticsCollector("controlTreeSizes");
    public final StatisticsCollector servletServiceTimes = new StatisticsCollector("servletServiceTimes");
    public final StatisticsCollector ajaxTimes = new StatisticsCollector("ajaxTimes");
    /**
     * One collector per lifecycle stage, init through resource, each named like its field so its
     * toString output shows the stage.
     */
    public final StatisticsCollector initLcTimes = new StatisticsCollector("initLcTimes");
    public final StatisticsCollector loadLcTimes = new StatisticsCollector("loadLcTimes");
    public final StatisticsCollector loadStateLcTimes = new StatisticsCollector("loadStateLcTimes");
    public final StatisticsCollector raiseEventsLcTimes = new StatisticsCollector("raiseEventsLcTimes");
    public final StatisticsCollector preRenderLcTimes = new StatisticsCollector("preRenderLcTimes");
    public final StatisticsCollector saveStateLcTimes = new StatisticsCollector("saveStateLcTimes");
    public final StatisticsCollector renderLcTimes = new StatisticsCollector("renderLcTimes");
    public final StatisticsCollector disposeLcTimes = new StatisticsCollector("disposeLcTimes");
    public final StatisticsCollector resourceLcTimes = new StatisticsCollector("resourceLcTimes");

    public static NetuixStatistics getInstance() {
        return INSTANCE;
    }
}
