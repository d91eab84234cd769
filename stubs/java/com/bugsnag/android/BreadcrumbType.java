// Stands in for the Bugsnag crash-reporting SDK's breadcrumb kinds (not served here).
package com.bugsnag.android;

/**
 * Only two of Bugsnag's breadcrumb kinds exist here.
 */
public enum BreadcrumbType {
    ERROR,
    USER
}
