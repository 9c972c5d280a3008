package org.velreren.video.router.rule;

/**
 * Base of the route-rule checks.
 */
public abstract class RouteRuleBuilder {
}
