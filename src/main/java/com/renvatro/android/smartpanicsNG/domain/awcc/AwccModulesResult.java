/*
 * Carries a list of AwccModule entries; the list stays null until something assigns it.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class AwccModulesResult {
    List<AwccModule> modules;

    public List<AwccModule> getModules() {
        return modules;
    }
}
