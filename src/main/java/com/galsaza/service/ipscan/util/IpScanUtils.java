/*
 * The set is a public, mutable HashSet that starts empty, so callers may add names at run time.
 */
package com.galsaza.service.ipscan.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Which speakers an address scan leaves out. */
public class IpScanUtils {
    /** Projects (firmware product names) that are not this app's speakers; none by default. */
    public static final Set<String> EXCLUDED_PROJECTS = new HashSet<String>(Arrays.<String>asList());

    /**
     * A null project is never excluded.
     */
    public static boolean isExcludedProject(String project) {
        return project != null && EXCLUDED_PROJECTS.contains(project);
    }
}
