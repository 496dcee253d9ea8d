/*
 * The base of the viewer's state machine. Each state holds its owning Viewer, and control advances
 * it one tick, returning true while it still moved something and false once finished. Input
 * arrives through mouseEvent and keyEvent. The shared helpers act on the owner's camera:
 * dispathTouchEvent turns touches into ST_ mouse states, calculateNearestCameraFixedPosition snaps
 * a z value onto a grid of mZNextPos steps, and moveCamera shifts the eye and the look-at point
 * together.
 */
package com.sylerex.widget.viewer;

import android.view.MotionEvent;

import com.sylerex.opengles.BglVector;
import com.sylerex.widget.description.PureShellInterface;

public abstract class State {

    /**
     * Subclass constructors set this directly because they go through the no-argument constructor,
     * which leaves it null.
     */
    protected Viewer mOwner = null;

    protected static final int POINT_NEAREST = 1;
    protected static final int POINT_AHEAD = 2;
    protected static final int POINT_BEHIND = 3;

    public State() {

    }

    protected State(Viewer owner) {
        if (owner != null) {
            mOwner = owner;
        }

    }

    /**
     * Maps touch actions onto the ST_MOUSE states: down, move and up. Any other action, such as
     * cancel, is passed on as -1.
     */
    public boolean dispathTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        int state = -1;
        if(event.getAction() == MotionEvent.ACTION_DOWN )
        {
            state = PureShellInterface.ST_MOUSEDOWN;
        }
        else if( event.getAction() == MotionEvent.ACTION_MOVE )
        {
            state = PureShellInterface.ST_MOUSEMOVE;
        }
        else if( event.getAction() == MotionEvent.ACTION_UP )
        {
            state = PureShellInterface.ST_MOUSEUP;
        }
        return mouseEvent(x, y, state );

    }

    /***********************************************************
     * to calculate from the camera at position the nearest
     * fixed camera position along z
     **********************************************************/
    protected void calculateNearestCameraFixedPosition(BglVector vAt, BglVector vPos, int PointType)
    {
        if( vAt != null && vPos != null)
        {
            // The grid is anchored at the look-at z of InitData's camera, not of the current
            // camera; mZNextPos must be nonzero.
            int cameraAtz = mOwner.getInitData().mCamera.m_At.getZ() ;
            int dz = vAt.getZ() - cameraAtz;

            int zNextPos = mOwner.getInitData().mZNextPos;

            // Integer division truncates toward zero, so fxUpper is the last grid point from
            // cameraAtz toward vAt and fxLower lies one mZNextPos step further on. With cameraAtz
            // 0, mZNextPos -100 and vAt z -230: dz/zNextPos is 2, fxUpper is -200 and fxLower is
            // -300; NEAREST compares 30 with 70 and picks -200.
            int fxUpper = cameraAtz + (dz / zNextPos) * zNextPos;
            int fxLower = cameraAtz + ((dz / zNextPos)+1) * zNextPos;
            switch( PointType )
            {
            case POINT_NEAREST:
            {
                if( (fxUpper - vAt.getZ() ) < (vAt.getZ() - fxLower) ){
                    vPos.setZ(fxUpper);
                }
                else{
                    vPos.setZ(fxLower);
                }

                break;
            }
            case POINT_AHEAD:
            {
                // AHEAD takes the point with the larger absolute z and BEHIND the smaller,
                // measured from z 0 rather than from cameraAtz; on a tie AHEAD gives fxLower and
                // BEHIND gives fxUpper.
                if( Math.abs(fxUpper) > Math.abs(fxLower) ){

                    vPos.setZ(fxUpper);
                }
                else{
                    vPos.setZ(fxLower);
                }
    
                break;
            }
            case POINT_BEHIND:
            {
                if( Math.abs(fxLower) < Math.abs(fxUpper) ){
                    vPos.setZ(fxLower);
                }
                else{
                    vPos.setZ(fxUpper);
                }
    
                break;
            }

            default:
                break;

            }
            // x and y are cleared for every PointType, even one that matched no case and left z
            // unset.
            vPos.setX(0);
            vPos.setY(0);
        }

    }

    protected void moveCamera(BglVector vMove)
    {
        if( vMove != null ) {
            // Moving the eye and the look-at point by the same vector keeps the viewing direction
            // unchanged; vP serves as scratch for both reads.
            BglVector vP = new BglVector();

            com.sylerex.opengles.MiniBgl.bglGetCameraPos(mOwner.getBGLCamera(), vP);
            int x = vP.getX()+ vMove.getX();
            int y = vP.getY()+ vMove.getY();
            int z = vP.getZ()+ vMove.getZ();

            vP.setXYZ(x, y, z);
            com.sylerex.opengles.MiniBgl.bglSetCameraPos(mOwner.getBGLCamera(), vP);

            com.sylerex.opengles.MiniBgl.bglGetCameraAt(mOwner.getBGLCamera(), vP);
            x = vP.getX()+ vMove.getX();
            y = vP.getY()+ vMove.getY();
            z = vP.getZ()+ vMove.getZ();

            vP.setXYZ(x, y, z);
            com.sylerex.opengles.MiniBgl.bglSetCameraAt(mOwner.getBGLCamera(), vP);
        }

    }

    public abstract boolean mouseEvent(int x, int y, int state );
    public abstract boolean keyEvent(int keyCode, int state);
    public abstract boolean control();
    public abstract void destroyState();
    public abstract int getControlTimes();
}
