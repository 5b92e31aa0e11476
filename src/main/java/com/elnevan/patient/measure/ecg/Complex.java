/*
 * Immutable-style complex arithmetic on doubles. Each of add, decrease, multiply and divide builds
 * a new Complex from the operands and leaves both inputs untouched. mod gives the magnitude, for
 * example 5 for 3+4i. toString prints the real part, " + ", then the imaginary part and "i", so a
 * negative imaginary part shows as "+ -2.0i".
 */
package com.elnevan.patient.measure.ecg;

//复数类实现
public class Complex {

    private double realPart;  //复数实部
    private double imaginaryPart;  //复数虚部

    public Complex(double real,double imaginary)
    {
        this.realPart = real;
        this.imaginaryPart = imaginary;
    }

    /**
     * 复数的模：
     */
    public static double mod(Complex complex)
    {
        double m = Math.sqrt(complex.realPart * complex.realPart + complex.imaginaryPart * complex.imaginaryPart);
        return m;
    }

    /**
     * 复数的加法：(a+bi)+(c+di)=(a+c)+(b+d)i
     */
    public Complex add(Complex com)  //将当前数据与传入数据做加法，即a+b
    {
        Complex result = new Complex(this.realPart+com.realPart,this.imaginaryPart+com.imaginaryPart);
        return result;
    }

    /**
     * 复数的减法：(a+bi)-(c+di)=(a-c)+(b-d)i
     */
    public Complex decrease(Complex com)  //将当前数据与传入数据做减法，即a-b
    {
        Complex result = new Complex(this.realPart-com.realPart,this.imaginaryPart-com.imaginaryPart);
        return result;
    }

    /**
     * 复数的乘法：(a+bi)(c+di)=(ac-bd)+(bc+ad)i
     */
    public Complex multiply(Complex com)  //将当前数据与传入数据做乘法，即a*b
    {
        double newReal = this.realPart * com.realPart - this.imaginaryPart * com.imaginaryPart;
        double newImaginary =  this.realPart * com.imaginaryPart + this.imaginaryPart * com.realPart;
        Complex result = new Complex(newReal,newImaginary);
        return result;
    }

    /**
     * 复数的除法：(a+bi)/(c+di)= ((ac+bd)+(bc-ad)i)/ (c^2+d^2)
     */
    public Complex divide(Complex com)  //将当前数据与传入数据做除法，即a/b
    {
        /**
         * 除法的原理为先求除数的共轭复数，那么a/b=a*b的共轭复数/b*b的共轭复数
         */
        Complex conjugate = new Complex(com.realPart,-com.imaginaryPart);  //求除数的共轭复数
        // The product with the conjugate is a fresh object, so scaling its fields next does not
        // alter this or com.
        Complex denominator = this.multiply(conjugate);  //乘以除数的共轭复数
        // Dividing by c^2+d^2 finishes the quotient. Example: (1+2i)/(3+4i) gives product 11+2i,
        // divided by 25, so 0.44+0.08i. A zero divisor yields NaN or infinite parts under double
        // rules and throws nothing.
        denominator.realPart = denominator.realPart / (com.realPart * com.realPart + com.imaginaryPart * com.imaginaryPart);
        denominator.imaginaryPart = denominator.imaginaryPart / (com.realPart * com.realPart + com.imaginaryPart * com.imaginaryPart);
        return denominator;
    }

    /**
     * toString方法重写，输出复数时的样式为realPart + imaginaryPart i
     */
    @Override
    public String toString()
    {
        String show = this.realPart + " + "+this.imaginaryPart + "i";
        return show;
    }
};
