/*
 * Looks up stored website configurations through the DAO registry, loading every row and matching
 * on id.
 */
package net.quatenex.szxy.android.config;

import java.util.List;

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.WebsiteConfig;

public class WebsiteConfigs{

    public List<WebsiteConfig> getAllConfigs(){
        return DaoRegistry.getWebsiteConfigDao().loadAll();
    }

    public WebsiteConfig findConfig(String identifier){
        // A null identifier returns null without touching storage. An id with no match also
        // returns null, and when ids repeat the first loaded match wins.
        if(identifier == null){
            return null;
        }

        WebsiteConfig result = null;
        List<WebsiteConfig> configs = getAllConfigs();
        int size = configs.size();
        for(int i = 0; i < size; i++){
            if(identifier.equals(configs.get(i).getId())){
                result = configs.get(i);
                break;
            }
        }
        return result;
    }
}
