/*
 * Draws a line sprite between each joined pair of balls on the back layer. A ring of 100
 * NodeJointLine objects is made once; addJointLine fills the next slot with two balls and lists it
 * as active, updateJointLinesPosition places and turns each active line from its balls' centers,
 * and ballNuked or clearJointLines take lines out of the scene and the list. initWithWorldAndScene
 * must run first.
 */
package com.ixvofen.booooly.scene.node;

import com.badlogic.gdx.physics.box2d.World;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.telrora.rokon.Scene;

import java.util.ArrayList;
import java.util.Iterator;

public class NodeBack {
    /**
     * Ring size; after 100 adds, slots are reused from the start of the ring.
     */
    public static final int MAX_JOINT_LINES_COUNT = 100;
    protected Scene _scene;
    protected World _world;

    protected float _jointLineWidthHalf;
    protected float _jointLineHeightHalf;

    protected NodeJointLine[] _jointLines;
    protected int _jointLinesIndex;
    protected ArrayList<NodeJointLine> _jointLinesArray;

    public void initWithWorldAndScene(World world, Scene scene) {
        _world = world;
        _scene = scene;

        _jointLines = new NodeJointLine[MAX_JOINT_LINES_COUNT];
        for (int i = 0; i < MAX_JOINT_LINES_COUNT; i++) {
            _jointLines[i] = NodeJointLine.nodeJointLineWithBall(null, null);
        }
        _jointLinesIndex = 0;
        _jointLinesArray = new ArrayList<NodeJointLine>();

        // Half sizes are the pivot passed to setRotation, so lines turn about their own center.
        _jointLineWidthHalf = Textures.joint_line.getWidth() / 2;
        _jointLineHeightHalf = Textures.joint_line.getHeight() / 2;
    }

    /**
     * Balls are compared by identity; removed lines stay in the ring for later reuse.
     */
    public void ballNuked(NodeBall ball) {
        Iterator<NodeJointLine> NodeJointLineIter = _jointLinesArray.iterator();
        while (NodeJointLineIter.hasNext()) {
            NodeJointLine jointLine = NodeJointLineIter.next();

            if (jointLine._ballA == ball || jointLine._ballB == ball) {
                jointLine.remove();
                NodeJointLineIter.remove();
            }
        }
    }

    public void updateJointLinesPosition() {
        Iterator<NodeJointLine> NodeJointLineIter = _jointLinesArray.iterator();
        while (NodeJointLineIter.hasNext()) {
            NodeJointLine jointLine = NodeJointLineIter.next();

            // A ball's center is its top-left corner plus half its size.
            float AX = jointLine._ballA.x + jointLine._ballA.getWidth() / 2;
            float AY = jointLine._ballA.y + jointLine._ballA.getHeight() / 2;

            float BX = jointLine._ballB.x + jointLine._ballB.getWidth() / 2;
            float BY = jointLine._ballB.y + jointLine._ballB.getHeight() / 2;

            float lineCenterX = (AX + BX) / 2;
            float lineCenterY = (AY + BY) / 2;

            float lineAngle = 90; // give default value in case AX = BX
            if (AX != BX) {
                // atan gives -90 to 90 degrees, which covers every direction of an unordered line;
                // A at 0,0 and B at 10,10 gives atan(1), 45 degrees.
                lineAngle = (float)(Math.atan((AY - BY) / (AX - BX)) / Math.PI) * 180f;
            }

            jointLine.centre(lineCenterX, lineCenterY);
            jointLine.setRotation(lineAngle, _jointLineWidthHalf, _jointLineHeightHalf);
        }
    }

    public void addJointLine(NodeBall ballA, NodeBall ballB) {
        // The index is advanced before use, so the first line takes slot 1 and slot 0 only comes
        // after slot 99.
        _jointLinesIndex++;
        if (_jointLinesIndex >= MAX_JOINT_LINES_COUNT) {
            _jointLinesIndex = 0;
        }
        _jointLines[_jointLinesIndex]._ballA = ballA;
        _jointLines[_jointLinesIndex]._ballB = ballB;
        _scene.add(Common.BACK_LAYER, _jointLines[_jointLinesIndex]);
        _jointLinesArray.add(_jointLines[_jointLinesIndex]);
    }

    /**
     * Removes all 100 slots, used or not; the index is not reset, so the next add goes on from
     * where the ring stopped.
     */
    public void clearJointLines() {
        for (int i = 0; i < MAX_JOINT_LINES_COUNT; i++) {
            _jointLines[i].remove();
        }
        _jointLinesArray.clear();
    }
}
