package com.zallador.is.admin;

import com.zallador.is.admin.route.RequestRouter;

import java.io.IOException;

/**
 * Registers and unregisters product APIs with the {@code RequestRouter}.
 */
public class APIRegistrar {

    // Hidden constructor
    private APIRegistrar() {
    }
    
    /**
     * Register the product API.
     * 
     * @param productName
     * 		  the product name; could be a product code
     * 
     * @param productDisplayName
     *        display name of the product; which can be null
     *        
     * @param packageName
     *        contains the {@code Service} classes
     *        
     * @see #register(String, String, String, ClassLoader)
     */
    public static void register(String productName, String productDisplayName, String packageName)
    throws AdminAPIException, IOException {
    	// Passes a null class loader; the four-argument overload forwards it to the router
    	// unchanged.
    	register(productName, productDisplayName, packageName, null);
    }
    
    
    /**
     * Register the product API with an explicit {@code classLoader}
     * (which could be {@code null}).
     * <p>
     * Produces an {@code IllegalArgumentException} if the {@code productName} contains
     * a space. A {@code null} or empty {@code productDisplayName} is replaced by
     * the {@code productName}.
     * 
     * @param productName
     * 		  the product name; could be a product code
     * 		  
     * @param productDisplayName 
     * 	      display name of the product; which can be null
     * 
     * @param packageName
     *        contains the service classes
     *        
     * @param classLoader
     *        may be {@code null}
     *        
     * @see #register(String, String, String)
     */
    public static void register(String productName, String productDisplayName, String packageName, ClassLoader classLoader)
    throws AdminAPIException, IOException {
    	// A null productName throws NullPointerException here. A name with a space throws
    	// IllegalArgumentException. Either way nothing reaches the router.
    	if(productName.contains(" ")) {
    		throw new IllegalArgumentException("productName may not contain spaces: " + productName);
    	}
    	
        // Both null and empty fall back to productName, so the router never receives a null
        // display name.
        if(productDisplayName == null || productDisplayName.isEmpty()) {
			productDisplayName = productName;
        }
		
		RequestRouter.registerProductAPI(productName, productDisplayName, packageName, classLoader);
    }


    
    /**
     * Unregister the product API by {@code productName}.
     * 
     * @param productName
     * 		  the product name; could be a product code
     *        
     * @see #register(String, String, String)
     */
    public static void unregister(String productName) {
        // Unlike register, the name is not checked here.
        RequestRouter.unregisterProductAPI(productName);
    }
}
