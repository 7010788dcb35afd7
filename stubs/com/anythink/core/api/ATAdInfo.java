// Stand-in for the AnyThink ad network's ad description; RewardVideo reads none of it.
package com.anythink.core.api;

/**
 * Empty here; the real class carries details about the shown ad.
 */
public class ATAdInfo {
}
