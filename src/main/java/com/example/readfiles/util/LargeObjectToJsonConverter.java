/*
 * Serializes a list of Model objects into one flat fastjson array string, walking it in slices of
 * CHUNK_SIZE and round-tripping each element through a JSON string.
 */
package com.example.readfiles.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.readfiles.common.Model;

import java.util.List;

public class LargeObjectToJsonConverter {

    private static final int CHUNK_SIZE = 1000;

    public static String convertToJson(List<Model> largeObjects) {
        JSONArray jsonArray = new JSONArray();
        // For example, 2500 items give the slices [0,1000), [1000,2000) and [2000,2500).
        for (int i = 0; i < largeObjects.size(); i += CHUNK_SIZE) {
            int end = Math.min(i + CHUNK_SIZE, largeObjects.size());
            List<Model> chunk = largeObjects.subList(i, end);
            JSONArray chunkArray = new JSONArray();
            for (Model obj : chunk) {
                JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(obj));
                chunkArray.add(jsonObject);
            }
            jsonArray.addAll(chunkArray);
        }
        return jsonArray.toJSONString();
    }
}
