/*
 * QuestDescriptor subclass with no members of its own; the parent constructor parses the JSON.
 */
package com.belreno.game.mvc.vo.story.chapter;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.story.QuestDescriptor;

public class WinPvpChapter extends QuestDescriptor {
    public WinPvpChapter(JsonValue json) {
        super(json);
    }
}
