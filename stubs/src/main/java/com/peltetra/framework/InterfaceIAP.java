/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

/**
 * The host's in-app-purchase adapter.
 */
public interface InterfaceIAP {
}
