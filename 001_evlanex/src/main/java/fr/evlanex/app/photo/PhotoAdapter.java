/*
 * Turns a Photo into a flat Gson JSON object holding six properties read from its getters.
 */
package fr.evlanex.app.photo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serialize un objet photo
 */
public class PhotoAdapter implements JsonSerializer<Photo>{

    @Override
    public JsonElement serialize(Photo photo, Type typeOfSrc, JsonSerializationContext context) {
        // Only these six values are written: the loaded image, copied file and display grid that
        // PhotoController sets on a Photo are left out, and typeOfSrc and context go unused.
        JsonObject object = new JsonObject();
        object.addProperty("num", photo.getNum());
        object.addProperty("index", photo.getIndex());
        object.addProperty("libelle", photo.getLibelle());
        object.addProperty("path", photo.getPath());
        object.addProperty("type", photo.getType());
        object.addProperty("url", photo.getUrl());
        return object;
    }
}
