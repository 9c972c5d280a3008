package com.velreren.qyui.res

/**
 * 资源
 * @param id 资源id
 * @param url 资源地址
 * @param version 资源版本
 * @param parser 资源解析器
 * @param request 资源请求器
 */
class Res<V> : Cloneable {

    private var id: String? = null
    private var version: ResVersion? = null
    private var url: String? = null
    private var parser: ResParser<V>? = null
    private var request: ResRequest<V>? = null
    /**
     * Only this class can assign result; callers can read it.
     */
    public var result: V? = null
        private set

    override fun toString(): String {
        return "Res(id='$id', resVersion=$version, url=$url, resParser=$parser, resRequest=$request, result=$result)"
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Res<V> {
        // Object.clone copies shallowly, so the clone shares its version, parser, request and
        // result objects with this instance.
        return super.clone() as Res<V>
    }
}
