/*
 * Loads a named file from the app's assets, appending ".json" to the name, and maps it to beans
 * with Gson. Both methods read the whole file into a string and parse it with org.json before
 * mapping. A JSONException is printed and swallowed, which leaves an empty list or a null sheet in
 * place of an exception.
 */
package com.dalroto.sightread.tools;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dalroto.sightread.beans.Exercise;
import com.dalroto.sightread.beans.MusicSheet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTools {

    public static List<Exercise> readFileWithExercises(Context context,String name,String arrayName)
    {
        List <Exercise> exercisesList=new ArrayList<>();
        exercisesList.clear();
        String json;
        try {
            InputStream file= context.getAssets().open(name+".json");
            int size= file.available();
            byte[] buffer=new byte[size];
            file.read(buffer);
            file.close();
            json=new String(buffer,"UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            json=null;
        }

        try {
            JSONObject jsonObject=new JSONObject(json);
            // Only the array under arrayName is read; other keys in the object are ignored.
            JSONArray jsonArray=jsonObject.getJSONArray(arrayName);
            Gson gson=new Gson();
            for(int i=0;i<jsonArray.length();i++){
                // getString turns each element back into JSON text for Gson, so each element is
                // expected to be an object shaped like Exercise.
                Exercise item=gson.fromJson(jsonArray.getString(i),Exercise.class);
                exercisesList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing fails partway, the items added before the failure stay in the returned list.
        return exercisesList;
    }

    public static MusicSheet readMusicSheet(Context context, String name) {
        MusicSheet musicSheet = null;
        String json;
        try {
            Log.e("FileName", name);
            InputStream file = context.getAssets().open(name + ".json");
            int size = file.available();
            byte[] buffer = new byte[size];
            file.read(buffer);
            file.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            json = null;
        }

        try {
            // validates the JSON before mapping it
            new JSONObject(json);
            Gson gson=new Gson();
            // Gson parses the same string again, this time into the bean.
            musicSheet=gson.fromJson(json,MusicSheet.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when the JSON fails validation.
        return musicSheet;
    }
}
