/*
 * Keeps one client id in a static field behind a lazily created single instance, so every caller
 * of getInstance reads the same value.
 */
package ie.velvinor.lx.util;

public class ClientContext { 
   
    private static ClientContext clientContext = null;
    private static String clientId = null; 

    private ClientContext() { 
    
    }

    public static ClientContext getInstance() { 
        if(clientContext == null) { 
            clientContext = new ClientContext();
        }
        return clientContext;
    }

    public String getClientId() { 
        return clientId;
    }

    public void setClientId(String clientId) { 
        // Writes the static field, so the id is shared by all callers.
        ClientContext.clientId = clientId;
    }

}
