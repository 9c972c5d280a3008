package org.velreren.basecore.jobquequ;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs a TagJobQueue selected in one call.
 */
public class JobSelection {
    public final List<JobHolder> jobs = new ArrayList<JobHolder>();
}
