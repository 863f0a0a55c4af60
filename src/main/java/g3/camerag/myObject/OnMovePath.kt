/*
 * Listener base for MovePath with empty open hooks, so subclasses override only what they need.
 */
package g3.camerag.myObject

open class OnMovePath {
    open fun OnStart(movePath: MovePath){

    }
    open fun OnFinishLoop(movePath: MovePath, countLoop:Int){

    }
    open fun OnFinish(movePath: MovePath){

    }
    open fun OnUpdate(movePath: MovePath){

    }
}
