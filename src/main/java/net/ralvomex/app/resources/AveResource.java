/*
 * Resource type the catalog provider creates for each id; it adds nothing to the base class.
 */
package net.ralvomex.app.resources;

import com.jalrafen.resourcelib.ExternalResource;
import com.jalrafen.resourcelib.ExternalResourceProvider;

public class AveResource extends ExternalResource {

    public AveResource(String resourceId, ExternalResourceProvider manager) {

        super(resourceId, manager);
    }
}
