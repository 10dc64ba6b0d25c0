/*
 * A sprite textured with joint_line, placed at the origin and sized to that texture, that records
 * the two balls it links; nodeJointLineWithBall is the way to build one.
 */
package com.ixvofen.booooly.scene.node;

import com.ixvofen.booooly.common.Textures;
import com.telrora.rokon.Sprite;

public class NodeJointLine extends Sprite
{
    NodeBall _ballA;

    NodeBall _ballB;

    public NodeJointLine(float x, float y, float width, float height)
    {
        super(x, y, width, height);
    }

    public static NodeJointLine nodeJointLineWithBall(NodeBall ballA,
        NodeBall ballB)
    {
        NodeJointLine ret;

        ret =
            new NodeJointLine(0, 0, Textures.joint_line.getWidth(),
                Textures.joint_line.getHeight());

        ret._ballA = ballA;
        ret._ballB = ballB;

        ret.setTexture(Textures.joint_line);

        return ret;
    }
}
