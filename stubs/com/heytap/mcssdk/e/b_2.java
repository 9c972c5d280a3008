package com.heytap.mcssdk.e;

import com.heytap.mcssdk.h.f_2;

import java.util.List;

/**
 * Stand-in for the OPPO push callback (vendor SDK, a host), under the name the code extends:
 * a(int) unregister, b(int,String) register, the List forms alias/tag results, a/b(int,int) states.
 */
public abstract class b_2 {
    public abstract void a(int code);

    public abstract void b(int code, String content);

    public abstract void d(int code, List<f_2> list);

    public abstract void e(int code, List<f_2> list);

    public abstract void f(int code, List<f_2> list);

    public abstract void h(int code, List<f_2> list);

    public abstract void i(int code, List<f_2> list);

    public abstract void a(int code, int status);

    public abstract void a(int code, String content);

    public abstract void b(int code, int status);

    public abstract void b(int code, List<f_2> list);
}
