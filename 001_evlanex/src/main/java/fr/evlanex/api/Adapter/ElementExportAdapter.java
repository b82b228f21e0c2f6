/*
 * Serializes an ElementExport for Gson into a JSON object that holds only libelle and valeur; the
 * type and context arguments are not used.
 */
package fr.evlanex.api.Adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.evlanex.api.Model.ElementExport;

import java.lang.reflect.Type;

public class ElementExportAdapter implements JsonSerializer<ElementExport>
{
    @Override
    public JsonElement serialize( ElementExport elementExport, Type type, JsonSerializationContext jsc )
    {
        JsonObject jsonObject = new JsonObject();
        // Integer.valueOf makes libelle a JSON number, so its value must be an integer.
        jsonObject.addProperty( "libelle", Integer.valueOf( elementExport.getLibelle() ) );
        jsonObject.addProperty( "valeur", elementExport.getValeur() );
        return jsonObject;
    }

}
