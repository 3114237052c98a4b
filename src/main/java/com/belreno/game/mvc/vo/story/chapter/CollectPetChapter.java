/*
 * Subclass of QuestDescriptor that adds nothing; the parent constructor parses all the JSON.
 */
package com.belreno.game.mvc.vo.story.chapter;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.story.QuestDescriptor;

/**
 * Only its type sets it apart from other QuestDescriptor subclasses.
 */
public class CollectPetChapter extends QuestDescriptor {
    public CollectPetChapter(JsonValue json) {
        super(json);
    }
}
