/*
 * Stand-in for Branch's LinkProperties (not served by any registry): the app sets no property,
 * so this holds none; BranchUniversalObject builds its link from its content metadata alone.
 */
package io.branch.referral.util;

public class LinkProperties {
    public LinkProperties() {
    }
}
