package com.q2.module_interfaces;

/**
 * The inbound single sign-on module as the host sees it. Its calls were compiled away, so it holds
 * no members; the host only looks it up.
 */
public interface InboundSsoModule {
}
