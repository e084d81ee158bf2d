/*
 * Stand-in for the maker's resource library, which can't be had here: a resource that a provider
 * makes for an id.
 */
package com.jalrafen.resourcelib;

public class ExternalResource {

    protected final String resourceId;
    protected final ExternalResourceProvider provider;

    public ExternalResource(String resourceId, ExternalResourceProvider provider) {
        this.resourceId = resourceId;
        this.provider = provider;
    }
}
